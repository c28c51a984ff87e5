package mobi.galrador;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

// What the tests and the example give the Robolectric device, and what they read of Unity's part
public class Device {
	public static SensorManager sensorManager() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	public static Sensor addSensor(int type) {
		// The sensor added here is also what getDefaultSensor returns for its type.
		Sensor sensor = ShadowSensor.newInstance(type);
		shadowOf(sensorManager()).addSensor(sensor);
		return sensor;
	}

	public static void send(Sensor sensor, float... values) {
		shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build(), sensor);
	}

	public static boolean hasSensorListeners() {
		return !shadowOf(sensorManager()).getListeners().isEmpty();
	}

	// Gyro.init runs the first frame on a thread of its own, which then posts the next frame to the main looper
	public static boolean frameScheduled() {
		// Zero means nothing is queued on the main looper.
		return !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero();
	}

	public static void installPlayServices() {
		PackageInfo playServices = new PackageInfo();
		// Only a package entry with this name is installed; no service code comes with it.
		playServices.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
	}

	// AsyncTasks run one after another: once a task queued now has run, the earlier ones are done
	public static void awaitAsyncTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await();
		// Then runs what those tasks posted to the main thread, such as onPostExecute.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Spins without a timeout: a condition that never holds hangs the test.
	 */
	public static void waitFor(BooleanSupplier condition) {
		while (!condition.getAsBoolean()) Thread.yield();
	}

	public static List<String> logged(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
	}

	// Each message that reached Unity's GalradorManager, as "method value"
	public static List<String> unityMessages() {
		// Assumes every "Unity" log starts with "GalradorManager "; a shorter message throws
		// StringIndexOutOfBoundsException.
		return logged("Unity").stream().map(message -> message.substring("GalradorManager ".length())).collect(Collectors.toList());
	}
}
