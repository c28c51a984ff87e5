package mobi.galrador;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

// What the tests and the example give the Robolectric device, and what they read of Unity's part
public class Device {
	public static SensorManager sensorManager() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	public static Sensor addSensor(int type) {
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

	public static void installPlayServices() {
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
	}

	public static void waitFor(BooleanSupplier condition) {
		while (!condition.getAsBoolean()) Thread.yield();
	}

	// Each message that reached Unity's GalradorManager, as "method value"
	public static List<String> unityMessages() {
		return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg.substring("GalradorManager ".length())).collect(Collectors.toList());
	}
}
