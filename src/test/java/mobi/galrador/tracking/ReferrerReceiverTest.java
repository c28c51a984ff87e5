/*
 * Tests the install referrer receiver: it URL-decodes the referrer, keeps it for getReferrer,
 * tells Unity with referrerReceived when the game's activity is current, and passes the intent on
 * unchanged to other receivers of the same action in the package. Intents of another action are
 * ignored, and a referrer that fails to decode leaves the stored value as it was.
 */
package mobi.galrador.tracking;

import static mobi.galrador.Device.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.galrador.tools.GyroProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {
	private static final String ACTION = "com.android.vending.INSTALL_REFERRER";
	private final GyroProxyActivity game = Robolectric.buildActivity(GyroProxyActivity.class).setup().get();

	// Another library's receiver of the same action in the package
	public static class OtherReceiver extends BroadcastReceiver {
		/**
		 * Static, so it is cleared before each use.
		 */
		static final List<String> referrers = new ArrayList<String>();

		@Override
		public void onReceive(Context context, Intent intent) {
			referrers.add(intent.getStringExtra("referrer"));
		}
	}

	private void install(String referrer) {
		game.sendBroadcast(new Intent(ACTION).putExtra("referrer", referrer));
		// Runs the delivery so the receivers have finished before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void storesTheDecodedReferrerAndTellsUnity() {
		// %3D decodes to = and %26 to &.
		install("utm_source%3Dnewsletter%26utm_medium%3Demail");

		assertEquals(Collections.singletonList("referrerReceived utm_source=newsletter&utm_medium=email"), unityMessages());
		assertEquals("utm_source=newsletter&utm_medium=email", ReferrerReceiver.getReferrer());
	}

	@Test
	public void handsTheReferrerOnToTheOtherReceivers() {
		ComponentName other = new ComponentName(game, OtherReceiver.class);
		shadowOf(game.getPackageManager()).addReceiverIfNotPresent(other);
		shadowOf(game.getPackageManager()).addIntentFilterForReceiver(other, new IntentFilter(ACTION));
		OtherReceiver.referrers.clear();

		install("utm_source%3Dads");

		// The other receiver gets the referrer still encoded, as it was broadcast.
		assertEquals(Collections.singletonList("utm_source%3Dads"), OtherReceiver.referrers);
		// Forwarding does not repeat the message to Unity.
		assertEquals(1, unityMessages().size());
	}

	@Test
	public void storesWithoutUnityAndIgnoresOtherActions() {
		// With no current activity the referrer is stored, but nothing is sent to Unity.
		UnityPlayer.currentActivity = null;
		install("utm_source%3Dshop");
		assertTrue(unityMessages().isEmpty());

		// An intent of another action does not replace the stored referrer.
		new ReferrerReceiver().onReceive(game, new Intent(Intent.ACTION_VIEW).putExtra("referrer", "other"));
		// An incomplete percent escape does not replace the stored referrer.
		install("utm_source%3");
		// Restored because currentActivity is static and outlives the test.
		UnityPlayer.currentActivity = game;
		assertEquals("utm_source=shop", ReferrerReceiver.getReferrer());
	}
}
