/*
 * Tests NetworkChangeReceiver against Robolectric's connectivity manager: a connectivity broadcast
 * sends connectivityChanged 1 or 0 to Unity according to the active network, checkConnection reads
 * the same state on demand, and the receiver component can be disabled and enabled through the
 * package manager.
 */
package mobi.galrador.tools;

import static mobi.galrador.Device.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {
	private final GyroProxyActivity game = Robolectric.buildActivity(GyroProxyActivity.class).setup().get();
	private final ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);

	private void connect(boolean connected) {
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		// A Wi-Fi network that is always available; only the state decides whether it counts as
		// connected.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	@Test
	public void connectivityChangeReachesUnity() {
		connect(true);
		game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Delivers the first broadcast before the network is removed; otherwise both deliveries
		// would see no network and send 0.
		shadowOf(Looper.getMainLooper()).idle();
		// No active network at all counts as disconnected, which gives the 0.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("connectivityChanged 1", "connectivityChanged 0"), unityMessages());
	}

	@Test
	public void checksTheConnection() {
		connect(true);
		assertTrue(NetworkChangeReceiver.checkConnection());
		// An available network whose state is DISCONNECTED counts as not connected.
		connect(false);
		assertFalse(NetworkChangeReceiver.checkConnection());
	}

	@Test
	public void disablesAndEnablesTheReceiver() {
		ComponentName receiver = new ComponentName(game, NetworkChangeReceiver.class);
		PackageManager packageManager = game.getPackageManager();

		NetworkChangeReceiver.disableReceiver();
		// The setting is written to the package manager, where it can be read back at once.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getComponentEnabledSetting(receiver));
		NetworkChangeReceiver.enableReceiver();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packageManager.getComponentEnabledSetting(receiver));
	}
}
