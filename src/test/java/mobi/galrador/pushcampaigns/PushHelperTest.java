/*
 * Tests PushHelper's setup from the manifest meta-data and its registration: init sends a stored
 * id straight to Unity when it was saved for the current app version, or else registers when Play
 * services are present and stores the new id together with that version. Registration finishes on
 * the AsyncTask executor, so tests call awaitAsyncTasks before reading Unity's messages.
 */
package mobi.galrador.pushcampaigns;

import static mobi.galrador.Device.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Collections;

import mobi.galrador.Device;
import mobi.galrador.tools.GyroProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushHelperTest {
	private final GyroProxyActivity game = Robolectric.buildActivity(GyroProxyActivity.class).setup().get();
	private final SharedPreferences gcmPrefs = game.getSharedPreferences("gcm", Context.MODE_PRIVATE);

	private void storeRegistration(String id, int appVersion) {
		// commit writes synchronously, so the values are in place before the next init reads them.
		gcmPrefs.edit().putString(PushHelper.PROPERTY_REG_ID, id).putInt(PushHelper.PROPERTY_APP_VERSION, appVersion).commit();
	}

	@Test
	public void setupReadsTheManifest() {
		PushHelper.setup(game);

		assertEquals("123456789", PushHelper.sender_id);
		assertEquals("http://web.example/looptaxi/push", PushHelper.token_url);
		assertEquals(1, PushHelper.version);
		assertEquals("mobi.galrador.looptaxi", PushHelper.package_name);

		// an app without meta-data keeps the settings it has
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = null;
		PushHelper.setup(game);
		assertEquals("123456789", PushHelper.sender_id);
	}

	@Test
	public void registersAndStoresANewId() throws Exception {
		Device.installPlayServices();

		PushHelper.init();
		Device.awaitAsyncTasks();

		// The registration id that the test environment returns for this package and sender.
		String id = "mobi.galrador.looptaxi:123456789";
		assertEquals(Collections.singletonList("pushRegistrationComplete " + id), unityMessages());
		assertEquals(id, gcmPrefs.getString(PushHelper.PROPERTY_REG_ID, ""));
		assertEquals(1, gcmPrefs.getInt(PushHelper.PROPERTY_APP_VERSION, 0));
	}

	@Test
	public void sendsTheStoredIdOfThisVersionOnly() throws Exception {
		Device.installPlayServices();
		storeRegistration("stored-id", 1);
		// The stored id was saved for version 1, the current one, so it is sent at once without
		// registering.
		PushHelper.init();

		// A stored version of 0 no longer matches, so this init registers anew; the expected order
		// shows the stored id was sent first.
		storeRegistration("old-id", 0);
		PushHelper.init();
		Device.awaitAsyncTasks();

		assertEquals(Arrays.asList("pushRegistrationComplete stored-id", "pushRegistrationComplete mobi.galrador.looptaxi:123456789"), unityMessages());
	}

	@Test
	public void registersNothingWithoutPlayServices() throws Exception {
		// Play services are not installed here, so no registration runs and nothing reaches Unity.
		PushHelper.init();
		Device.awaitAsyncTasks();

		assertTrue(unityMessages().isEmpty());
	}

	@Test
	public void sendsNothingWhenTheSenderIsRefused() throws Exception {
		Device.installPlayServices();
		// Registration fails with this sender id, so no id is sent or stored.
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData.putString("sender_id", "YOUR_SENDER_ID");

		PushHelper.init();
		Device.awaitAsyncTasks();

		assertTrue(unityMessages().isEmpty());
		assertEquals("", gcmPrefs.getString(PushHelper.PROPERTY_REG_ID, ""));
	}
}
