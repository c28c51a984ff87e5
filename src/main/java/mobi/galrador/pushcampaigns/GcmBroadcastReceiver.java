/*
 * Turns an incoming GCM message into a system notification. onReceive keeps only non-empty extras
 * whose message type is "gcm" and passes them to sendNotification. That method builds the
 * notification from the "title", "content", "sound" and "url" keys. Without a "url", tapping opens
 * the app's launcher activity, and the whole payload is saved as JSON in the "gcm" preferences
 * under "lastpush". PushHelper reads and clears that entry on its next init.
 */
package mobi.galrador.pushcampaigns;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GcmBroadcastReceiver extends BroadcastReceiver {
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        String messageType = gcm.getMessageType(intent);
        
        // Other message types and messages with empty extras post nothing, but the broadcast still
        // gets RESULT_OK below.
        if (!extras.isEmpty() && "gcm".equals(messageType)) {
        	sendNotification(extras, context);
        }
        
        setResultCode(Activity.RESULT_OK);
    }
    
    /**
     * Copies each bundle entry into a map and serialises it with JSONObject; any failure along the
     * way leaves the result as "{}".
     */
    private String toJSON(Bundle data) {
    	String json = "{}";
    	try {
    		Map<String, Object> map = new HashMap<String, Object>();
        	for (String key : data.keySet()) {
        		map.put(key, data.get(key));
        	}
        	JSONObject dataJSON = new JSONObject(map);
        	json = dataJSON.toString();	
    	} catch (Exception ignored) {
    		
    	}
    	
    	
    	return json;
    }
    
    private static void storeLastPush(Context context, String json) {
    	SharedPreferences prefs = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // commit writes synchronously, so the payload is on disk before the notification can be
        // tapped and the game launched.
        editor.putString("lastpush", json);
        editor.commit();
    }
    

    private void sendNotification(Bundle data, Context context) {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the icon by resource name in this app's drawables; if no "small_notification"
        // drawable exists, getIdentifier yields 0.
        int resourceIconID = context.getResources().getIdentifier("small_notification", "drawable", context.getPackageName());
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                .setSmallIcon(resourceIconID)
                .setTicker(data.getString("content"))
                .setContentTitle(data.getString("title"))
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle()
                .bigText(data.getString("content")))
                .setContentText(data.getString("content"));
        
        // Any non-null "sound" value turns sound on, but the value itself is ignored: the device's
        // default notification sound is always used.
        if (data.getString("sound") != null) 
        	mBuilder.setSound(alarmSound);
        
        Intent intent;
        
        // A "url" opens that address with ACTION_VIEW, and the payload is not stored for the game.
        if (data.getString("url") != null) {
        	intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(data.getString("url")));
        } else {
        	intent  = context.getApplicationContext()
    	        .getPackageManager()
    	        .getLaunchIntentForPackage(context.getPackageName());
        	
        	// Saved so the game can read the payload after it is launched from the notification
        	storeLastPush(context, toJSON(data));
        }
        
       // With request code 0 and FLAG_UPDATE_CURRENT, the same PendingIntent is reused and its
       // intent is replaced by the newest one.
       PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);
        // The fixed id 1 makes each new push replace the previous notification rather than stack
        // beside it.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        
        
    }

}
