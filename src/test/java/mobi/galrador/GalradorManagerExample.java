package mobi.galrador;

import static mobi.galrador.Device.addSensor;
import static mobi.galrador.Device.send;
import static mobi.galrador.Device.unityMessages;
import static mobi.galrador.Device.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.os.Looper;

import java.time.Duration;

import mobi.galrador.pushcampaigns.PushHelper;
import mobi.galrador.tools.Gyro;
import mobi.galrador.tools.GyroProxyActivity;
import mobi.galrador.tracking.Analytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// Plays Unity's part: Android starts the game's activity, then the C# GalradorManager calls the plug-in
// as it does at game start. The log shows what Unity receives (tag Unity) and the analytics hits.
@RunWith(RobolectricTestRunner.class)
public class GalradorManagerExample {
	@Test
	public void gameStart() throws Exception {
		ShadowLog.stream = System.out;
		Sensor vector = addSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
		addSensor(Sensor.TYPE_ROTATION_VECTOR);
		addSensor(Sensor.TYPE_GYROSCOPE);
		Device.installPlayServices();

		// Built first, as on a device, so the plug-in calls below find a current activity.
		Robolectric.buildActivity(GyroProxyActivity.class).setup();

		PushHelper.init();
		// Registration runs as an AsyncTask; waiting puts its message ahead of the gyro output in
		// the log.
		Device.awaitAsyncTasks();

		Analytics.init("UA-000000-1", "Loop Taxi", "1.0");
		Analytics.logScreen("Menu");

		System.out.println("Gyro.isSupported() = " + Gyro.isSupported());
		System.out.println("Gyro.init() = " + Gyro.init());
		waitFor(Device::hasSensorListeners);
		// The identity rotation (x, y, z, w) as the first reading.
		send(vector, 0f, 0f, 0f, 1f);
		// The first frame has reached Unity and the next is queued, so idling the looper below
		// drives the frames.
		waitFor(() -> unityMessages().stream().anyMatch(m -> m.startsWith("gyroChanged")) && Device.frameScheduled());

		// the player turns the phone by 90 degrees about one axis, then about another
		float half = (float) Math.sqrt(0.5);
		for (float[] reading : new float[][] {{half, 0f, 0f, half}, {0f, 0f, half, half}}) {
			System.out.println("reading " + reading[0] + ":" + reading[1] + ":" + reading[2] + ":" + reading[3]);
			send(vector, reading);
			// Eight frames of 16 ms, about 60 frames a second, run after each reading.
			for (int frame = 0; frame < 8; frame++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}
}
