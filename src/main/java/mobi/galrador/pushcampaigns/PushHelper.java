/*
 * Links GCM push registration and push payloads to the Unity game through static state. init first
 * runs setup, which reads device, package, version and language values and lets manifest meta-data
 * override sender_id and token_url. It then forwards any payload GcmBroadcastReceiver saved under
 * "lastpush". Next it checks for Play services and either reuses the cached registration id or
 * registers in the background. Either way the id reaches Unity as "pushRegistrationComplete". The
 * id, the app version it was stored under, and the last push all live in the "gcm"
 * SharedPreferences file.
 */
package mobi.galrador.pushcampaigns;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.Locale;

import mobi.galrador.tools.UnityConnection;

@SuppressLint("NewApi") 
public class PushHelper  {
	public static GoogleCloudMessaging gcm;
	public static Intent lastIntent;
	
	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String PROPERTY_APP_VERSION = "appVersion";
	public static final String TAG = "PUSHCAMPAIGNS";
	public static String sender_id = "YOUR_SENDER_ID";
	public static boolean ready = false;
	
	public static String token_url = "http://web.example/push";
	
	public static int version = 0;
	public static String package_name;
	public static String language;
	public static String device_id;
	
	/**
	 * Does nothing when no Unity activity exists yet, so calling it before the player starts is a
	 * no-op.
	 */
	public static void init() {
		if (UnityPlayer.currentActivity != null)
			init(UnityPlayer.currentActivity);
	}

	public static void init(Context context) {
		setup(context);
		
		// Uses UnityPlayer.currentActivity rather than the passed context to reach the
		// preferences.
		checkNotifications();
		
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(context);
			
			String regid = getRegistrationId(context);

			if (regid.equals("")) {
				registerInBackground();
			} else {
				UnityConnection.UnitySendMessage("pushRegistrationComplete", regid);
			}
		}
	}

	public static void onNewIntent(Intent intent) {
		Log.e(TAG, "onNewIntent");
		lastIntent = intent;
	}
	
	public static void checkNotifications() {
		// getLastPush clears the entry as it reads it, so each saved payload reaches Unity at most
		// once; an empty string means nothing was waiting.
		String lastPush = getLastPush(UnityPlayer.currentActivity);
		if (!lastPush.equals("")) {
			receivedNotification(lastPush);
		}
	}
	
	public static void receivedNotification(String json) {
		UnityConnection.UnitySendMessage("pushNotificationReceived", json);
	}

	public static void setup(Context context) {
		
		device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
		package_name = context.getPackageName();
		version = getAppVersion(context);
		language = Locale.getDefault().getLanguage();
		
		try {
		
		    ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		    
		    // Manifest meta-data overrides the default sender id and token url
		    if (ai.metaData == null) return;
		    Object temp_id = ai.metaData.get("sender_id");
		    
		    // Android parses numeric meta-data values as Integer, so android:value="1234" arrives
		    // as Integer 1234 and is turned into the string "1234".
		    if (temp_id instanceof String) {
		    	sender_id = (String) temp_id;
		    } else if (temp_id instanceof Integer) {
		    	sender_id = temp_id.toString();
		    }
		    
		    Object temp_url = ai.metaData.get("token_url");
		    if (temp_url instanceof String) {
		    	token_url = (String) temp_url;
		    }
		    
		} catch (PackageManager.NameNotFoundException ignored) {}

	}

	private static boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(UnityPlayer.currentActivity);
		// Any result other than SUCCESS returns false, so init silently skips registration.
		if (resultCode != ConnectionResult.SUCCESS) {
			return false;
		}

		return true;
	}

	private static void registerInBackground() {
		// gcm.register blocks on the network, so it runs in doInBackground. On success the id is
		// cached and sent to Unity from that background thread. On IOException nothing is stored
		// or sent, and onPostExecute ignores the returned message.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(UnityPlayer.currentActivity);
					}
					String regid = gcm.register(sender_id);
					msg = "Device registered, sender_id="+sender_id+" registration ID=" + regid;
					Log.i(TAG, sender_id);
					Log.i(TAG, regid);

					storeRegistrationId(UnityPlayer.currentActivity, regid);
					UnityConnection.UnitySendMessage("pushRegistrationComplete", regid);

				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
			}
		}.execute(null, null, null);
	}

	private static void storeRegistrationId(Context context, String regId) {
		SharedPreferences prefs = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		// The version saved next to the id lets getRegistrationId detect an app update later.
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}
	
	private static String getLastPush(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
		// Overwrites the entry with "" right after reading it, which is what makes delivery
		// one-shot.
		String lastpush = prefs.getString("lastpush", "");
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("lastpush", "");
		editor.commit();
		
		return lastpush;
	}

	private static String getRegistrationId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.equals("")) {
			Log.i(TAG, "Registration not found.");
			return "";
		}

		// A stored id is discarded after an app update so a new one is requested
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		// Example: an id saved under version 3 and read under version 4 returns "", so init
		// re-registers and both keys are overwritten.
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");

			return "";
		}
		return registrationId;
	}

	private static int getAppVersion(Context context) {
		try {
			// Looks up this app's own package, so the exception is only turned into a
			// RuntimeException and not handled.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
}
