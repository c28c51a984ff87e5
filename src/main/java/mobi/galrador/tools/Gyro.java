/*
 * Streams device rotation from AndroidSensorFusion to Unity and reports the display rotation. init
 * replaces the polling runnable and starts it. It returns the current display rotation, which
 * onConfigurationChanged also forwards whenever the configuration changes. isSupported checks for
 * a rotation-vector sensor and caches it.
 */
package mobi.galrador.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import de.melledor.mmd.vroneheadtracking.AndroidSensorFusion;

public class Gyro {
	private static Sensor sensor;
	/**
	 * new Handler() binds to the Looper of the thread that first loads the class, so all later
	 * reposts run on that thread.
	 */
	static Handler handler = new Handler();
	private static Runnable updateRotation;
	
	public static int init() {
		
		// Sends the rotation to Unity and reschedules itself every 16 ms,
		// until a later init replaces it or the activity is destroyed
		handler.removeCallbacks(updateRotation);
		updateRotation = new Runnable() {
			public void run() {
				try {
					double[] rotation = AndroidSensorFusion.getRotation(UnityPlayer.currentActivity);
					// Sends the four rotation values joined by colons, so {0.1, 0.2, 0.3, 0.9}
					// becomes "0.1:0.2:0.3:0.9".
					UnityConnection.UnitySendMessage("gyroChanged", rotation[0] + ":" + rotation[1] + ":" + rotation[2]+ ":"+ rotation[3]);
					if (this == updateRotation && !UnityPlayer.currentActivity.isDestroyed())
						handler.postDelayed(updateRotation, 16);
						
				} catch (Exception e) {
					// An exception is only printed and nothing is reposted, so the loop ends until
					// init is called again.
					e.printStackTrace();
				}
			}
		};
		
		
		// The first run happens on a fresh thread; each repost after it runs on the handler's
		// thread.
		new Thread(updateRotation).start();
		
		
		return UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getRotation();
	}

	public static boolean isSupported() {
		sensor = ((SensorManager) UnityPlayer.currentActivity.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

		return sensor != null;
	}

	public static void onConfigurationChanged(Configuration newConfig) {
		Log.e("GyroProxyActivity", "onConfigurationChanged");
		UnityConnection.UnitySendMessage("gyroOrientationChanged", "" + UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getRotation());
	}
}
