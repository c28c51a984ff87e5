/*
 * Tests Analytics through what it logs: each hit reaches the tracker under the tag
 * GoogleAnalytics, prefixed by the tracking id, app name, version and current screen, purchases
 * reach the ad services only after their init, and the advertising id is fetched once Play
 * services exist and then kept in preferences.
 */
package mobi.galrador.tracking;

import static mobi.galrador.Device.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;

import mobi.galrador.Device;
import mobi.galrador.tools.GyroProxyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	private final GyroProxyActivity game = Robolectric.buildActivity(GyroProxyActivity.class).setup().get();

	// Analytics keeps its settings in static fields, which outlive a test
	@Before
	public void setUp() {
		Analytics.dimensions.clear();
		Analytics.facebookEnabled = false;
		Analytics.adwordsConversionID = "";
		// A fresh init before each test gives the "UA-1 ... 1.0" prefix expected in the logs.
		Analytics.init("UA-1", "Loop Taxi", "1.0");
	}

	@Test
	public void sendsHitsThroughTheTracker() {
		// With no dimension set this sends nothing, so the screen view is the first logged hit.
		Analytics.submitDimension();
		Analytics.logScreen("Garage");
		Analytics.logEvent("ride", "finish", "airport");
		// Dimension 2 is sent as the field dimension2.
		Analytics.setDimension(2, "night");
		Analytics.submitDimension();
		// One transaction logs two hits, the transaction and its single item, with quantity 1 and
		// zero tax and shipping.
		Analytics.logTransaction("order-7", "Play", 1.99, "EUR", "Gold cab", "cab.gold");

		// The screen set by logScreen stays on every later hit, not only the screen view.
		String sent = "UA-1 Loop Taxi 1.0 screen=Garage ";
		assertEquals(Arrays.asList(
				sent + "{type=screenview}",
				sent + "{action=finish, category=ride, label=airport, type=event}",
				sent + "{category=DIMENSION_SETTING, dimension2=night, type=event}",
				sent + "{affiliation=Play, currencyCode=EUR, revenue=1.99, shipping=0.0, tax=0.0, transactionId=order-7, type=transaction}",
				sent + "{currencyCode=EUR, name=Gold cab, price=1.99, quantity=1, sku=cab.gold, transactionId=order-7, type=item}"),
				logged("GoogleAnalytics"));
	}

	@Test
	public void reportsPurchasesToAdServicesOnlyOnceEnabled() {
		// The ad services have not been initialized yet, so neither of them logs anything.
		Analytics.logTransaction("order-1", "Play", 2.5, "USD", "Taxi", "cab");
		assertTrue(logged("AppEventsLogger").isEmpty());
		assertTrue(logged("AdWords").isEmpty());

		Analytics.initFacebook();
		Analytics.initAdwordsTracking("1234", "label");
		Analytics.logTransaction("order-2", "Play", 2.5, "USD", "Taxi", "cab");

		// initFacebook logs the activation with the package name before the purchase.
		assertEquals(Arrays.asList("activateApp mobi.galrador.looptaxi", "purchase 2.5 USD"), logged("AppEventsLogger"));
		// Only the last AdWords entry is checked, since initAdwordsTracking may log entries of its
		// own.
		assertEquals("remarketing 1234 {action_type=purchase, product_category=Taxi, product_id=cab, value=2.5}",
				logged("AdWords").get(logged("AdWords").size() - 1));
	}

	@Test
	public void keepsTheAdvertisingId() {
		// Play services are not installed here, so the id cannot be fetched.
		assertEquals("error", Analytics.getAdvertisingID());

		// Clearing the preferences ensures that the id below comes from a fetch with Play services
		// installed.
		game.getSharedPreferences("galrador", Context.MODE_PRIVATE).edit().clear().commit();
		Device.installPlayServices();
		String id = Analytics.getAdvertisingID();
		assertNotEquals("error", id);
		// The second call returns the same id as the first.
		assertEquals(id, Analytics.getAdvertisingID());
		assertEquals(id, game.getSharedPreferences("galrador", Context.MODE_PRIVATE).getString("advertisingID", ""));
	}
}
