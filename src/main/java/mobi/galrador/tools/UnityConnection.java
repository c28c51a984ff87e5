/*
 * Forwards a named call and string to the Unity object GalradorManager, turning null into "" and
 * logging failures instead of throwing.
 */
package mobi.galrador.tools;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class UnityConnection {
	public static void UnitySendMessage(String functionName, String message) {
			try {
				String value = (message == null) ? "" : message;
				
				UnityPlayer.UnitySendMessage("GalradorManager", functionName, value);
			} catch (Exception e) {
				Log.i("PUSHCAMPAIGNS", "could not find UnitySendMessage method: " + e.getMessage());
				Log.i("PUSHCAMPAIGNS", e.getStackTrace().toString());
			}
	}
}
