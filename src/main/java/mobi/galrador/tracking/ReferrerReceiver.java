/*
 * Handles the install referrer broadcast. It first passes the intent to every other enabled
 * receiver in the same package by creating each one and calling it directly. It then URL-decodes
 * the referrer, saves it in the "gcm" preferences and, if a Unity activity exists, sends it to
 * Unity. getReferrer reads the saved value back later.
 */
package mobi.galrador.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import mobi.galrador.tools.UnityConnection;

public class ReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent != null && intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
			// Without a component the query matches every receiver registered for this action, not
			// just this one.
			intent.setComponent(null);
			List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
			// forward the referrer to the other receivers of this package
			for(ResolveInfo resolveInfo : receivers) {
				ActivityInfo activityInfo = resolveInfo.activityInfo;
				if(activityInfo.enabled && activityInfo.packageName.equals(context.getPackageName()))
				{
					String receiverName = activityInfo.name;
					// Skips this class so it does not call itself again.
					if (!activityInfo.name.equals(getClass().getName())) {
						try {
							@SuppressWarnings("unchecked")
							BroadcastReceiver receiver = ((Class<BroadcastReceiver>)Class
									.forName(receiverName)).newInstance();
							intent.setClassName(context, receiverName);
							receiver.onReceive(context, intent);
						} catch (Throwable t) {
							Log.d("ReferrerReceiver", "Error with receiver" + receiverName);
							t.printStackTrace();
						}
					}
				}
			}

			String referrer = intent.getStringExtra("referrer");
			if (referrer != null) {
				try {
					// For example, "utm_source%3Dx" becomes "utm_source=x"; a malformed escape
					// throws IllegalArgumentException, and then nothing is stored.
					String referrer_decoded = URLDecoder.decode(referrer, "UTF-8");
					storeReferrer(context, referrer_decoded);
					// When no activity exists, the stored value can still be read later through
					// getReferrer.
					if(UnityPlayer.currentActivity!=null) UnityConnection.UnitySendMessage("referrerReceived", referrer_decoded);
				} catch (UnsupportedEncodingException | IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static void storeReferrer(Context context, String referrer) {
		SharedPreferences sharedPref = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("referrer",referrer);
		editor.commit();
	}

	public static String getReferrer() {
		// Needs a current Unity activity; returns "" if no referrer was ever stored.
		SharedPreferences sharedPref = UnityPlayer.currentActivity.getSharedPreferences("gcm", Context.MODE_PRIVATE);
		return sharedPref.getString("referrer", "");
	}
}
