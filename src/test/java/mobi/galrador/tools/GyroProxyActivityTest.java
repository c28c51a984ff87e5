/*
 * Tests that the game activity passes a display rotation change on to Unity as
 * gyroOrientationChanged and keeps the intent of a relaunch for PushHelper.
 */
package mobi.galrador.tools;

import static mobi.galrador.Device.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.Surface;

import mobi.galrador.pushcampaigns.PushHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GyroProxyActivityTest {
	private final ActivityController<GyroProxyActivity> game = Robolectric.buildActivity(GyroProxyActivity.class).setup();

	@Test
	public void orientationChangeReachesUnity() {
		// ROTATION_90 is 1, the value expected in the message below.
		shadowOf(game.get().getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		// A copy of the current configuration, so that only the orientation differs.
		Configuration landscape = new Configuration(game.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;

		game.configurationChange(landscape);

		// Only the last message is checked, as earlier ones may have been sent during setup.
		assertEquals("gyroOrientationChanged 1", unityMessages().get(unityMessages().size() - 1));
	}

	@Test
	public void newIntentIsKept() {
		Intent relaunch = new Intent(Intent.ACTION_MAIN).putExtra("title", "Free ride");

		game.newIntent(relaunch);

		// The very same Intent instance is kept, not a copy.
		assertSame(relaunch, PushHelper.lastIntent);
	}
}
