/*
 * Reports network connectivity to Unity as "connectivityChanged" with "1" for connected and "0"
 * otherwise. The report comes from onReceive each time this receiver gets a broadcast.
 * enableReceiver and disableReceiver switch the receiver component on or off in the package
 * manager. checkConnection lets Unity poll the same state directly.
 */
package mobi.galrador.tools;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			// A null active network, as in airplane mode, counts as disconnected.
			boolean isConnected = networkInfo != null && networkInfo.isConnected();
			if (isConnected) {
				Log.d("connectivity", "true");
				UnityConnection.UnitySendMessage("connectivityChanged", "1");
			} else {
				Log.d("connectivity", "false");
				UnityConnection.UnitySendMessage("connectivityChanged", "0");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void disableReceiver() {
		try {
			ComponentName receiver = new ComponentName(UnityPlayer.currentActivity, NetworkChangeReceiver.class);
			PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
			// DONT_KILL_APP keeps the app process running while the component state changes.
			pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void enableReceiver() {
		try {
			ComponentName receiver = new ComponentName(UnityPlayer.currentActivity, NetworkChangeReceiver.class);
			PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
			pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Any exception, such as having no current Unity activity, is printed and reported as not
	 * connected.
	 */
	public static boolean checkConnection() {
		try {
			ConnectivityManager connMgr = (ConnectivityManager) 
			        UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
