/*
 * Vibrates for the given milliseconds, caching the current Unity activity and its vibrator service
 * on first use and reusing both later.
 */
package mobi.galrador.tools;

import android.content.Context;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayer;

public class Vibration {
	private static  Vibrator v = null;
	private static Context c;
		
	public static  void vibrate (long milliseconds) 
	{
		if (c == null) {
			c = UnityPlayer.currentActivity;
		}
		
		if (v == null) {
			v = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
		}
		
		v.vibrate(milliseconds);
	}
}
