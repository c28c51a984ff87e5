/*
 * Tests the push receiver by broadcasting receive intents to the running game activity and reading
 * the notification it posts: title, text, icon, auto-cancel, silence by default and a content
 * intent back to the game, or a view intent for a url with the default sound when asked. The
 * payload is also kept for PushHelper.init to hand to Unity once. Messages of another type post no
 * notification.
 */
package mobi.galrador.pushcampaigns;

import static mobi.galrador.Device.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;


import mobi.galrador.tools.GyroProxyActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GcmBroadcastReceiverTest {
	private final GyroProxyActivity game = Robolectric.buildActivity(GyroProxyActivity.class).setup().get();
	private final NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);

	private Notification push(String... extras) {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(game.getPackageName());
		// Extras come as name and value pairs, so an odd count reads past the end of the array and
		// throws.
		for (int i = 0; i < extras.length; i += 2) message.putExtra(extras[i], extras[i + 1]);
		game.sendBroadcast(message);
		// Runs the queued delivery so onReceive has posted before the notification is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Null when nothing was posted under the receiver's notification id, which the last test
		// relies on.
		return shadowOf(notifications).getNotification(GcmBroadcastReceiver.NOTIFICATION_ID);
	}

	@Test
	public void notifiesAndHandsThePayloadToTheGame() throws Exception {
		Notification notification = push("title", "Loop Taxi", "content", "Double fares today");

		assertEquals("Loop Taxi", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Double fares today", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Double fares today", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertEquals("Double fares today", notification.tickerText);
		assertEquals(game.getResources().getIdentifier("small_notification", "drawable", game.getPackageName()), notification.icon);
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// Without a sound extra the notification stays silent.
		assertNull(notification.sound);
		assertEquals(GyroProxyActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		PushHelper.init();
		// The second init sends nothing more, so the payload reaches Unity only once.
		PushHelper.init();
		assertEquals(1, unityMessages().size());
		// The message is "pushNotificationReceived" followed by a JSON object of the push extras.
		JSONObject payload = new JSONObject(unityMessages().get(0).substring("pushNotificationReceived ".length()));
		assertEquals("Double fares today", payload.getString("content"));
	}

	@Test
	public void opensTheUrlWithSound() {
		Notification notification = push("title", "Loop Taxi", "content", "New city", "url", "http://web.example/city", "sound", "1");

		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse("http://web.example/city"), opened.getData());
		// The sound extra set to "1" selects the default notification sound.
		assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), notification.sound);
		// A push that opens a url leaves no payload stored under lastpush.
		assertEquals("", game.getSharedPreferences("gcm", Context.MODE_PRIVATE).getString("lastpush", ""));
	}

	@Test
	public void ignoresOtherMessageTypes() {
		// A message_type other than a plain message posts no notification.
		assertNull(push("message_type", "deleted_messages", "total_deleted", "3"));
	}
}
