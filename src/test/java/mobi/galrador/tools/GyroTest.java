/*
 * Tests Gyro's frame loop on a Robolectric device: init returns the display rotation and starts a
 * loop that sends the fused rotation to Unity as "gyroChanged x:y:z:w", one message for each 16 ms
 * the main looper is idled. The test also checks that a second init replaces the running loop,
 * that the loop stops once the activity is destroyed, and that support is reported only with a
 * rotation vector sensor.
 */
package mobi.galrador.tools;

import static mobi.galrador.Device.addSensor;
import static mobi.galrador.Device.send;
import static mobi.galrador.Device.unityMessages;
import static mobi.galrador.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.os.Looper;
import android.view.Surface;

import de.melledor.mmd.vroneheadtracking.AndroidSensorFusionTest;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import mobi.galrador.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GyroTest {
	private final ActivityController<GyroProxyActivity> controller = Robolectric.buildActivity(GyroProxyActivity.class).setup();
	private final GyroProxyActivity game = controller.get();

	private static List<String> gyroMessages() {
		return unityMessages().stream().filter(m -> m.startsWith("gyroChanged ")).collect(Collectors.toList());
	}

	@Test
	public void streamsTheRotationEveryFrame() {
		// The fusion's static state from another test would skip the wait for first readings.
		AndroidSensorFusionTest.resetFusion();
		Sensor vector = addSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
		addSensor(Sensor.TYPE_GYROSCOPE);
		// ROTATION_270 is 3, which init must return.
		shadowOf(game.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
		shadowOf(Looper.getMainLooper()).idle(); // hands on the display's change, so that only frames are queued

		assertEquals(Surface.ROTATION_270, Gyro.init());
		waitFor(Device::hasSensorListeners);
		send(vector, 0f, 0f, 0f, 1f);
		// The first frame has sent its message and posted the next frame, so each idle below runs
		// exactly one frame.
		waitFor(() -> gyroMessages().size() == 1 && Device.frameScheduled());

		// a quarter turn about x, which the fusion's axes give as a quarter turn about -y
		float half = (float) Math.sqrt(0.5);
		send(vector, half, 0f, 0f, half);
		for (int frame = 0; frame < 100; frame++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));

		// One message from the first frame plus one for each of the 100 idled frames.
		assertEquals(101, gyroMessages().size());
		String[] rotation = gyroMessages().get(100).substring("gyroChanged ".length()).split(":");
		// The reading (h, 0, 0, h) becomes (y, -x, z, w) = (0, -h, 0, h) in the fusion's axes;
		// 1e-2 allows for the text form and the settling over 100 frames.
		double[] expected = {0, -half, 0, half};
		for (int i = 0; i < 4; i++) assertEquals(expected[i], Double.parseDouble(rotation[i]), 1e-2);

		// a second init replaces the loop, which ends when the activity is destroyed
		Gyro.init();
		// The new loop's first frame gives message 102.
		waitFor(() -> gyroMessages().size() == 102 && Device.frameScheduled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		// One idled frame adds only one message, so the replaced loop no longer sends.
		assertEquals(103, gyroMessages().size());
		controller.destroy();
		for (int frame = 0; frame < 3; frame++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		// Three idled frames add just one message: the loop stops after the destroy.
		assertEquals(104, gyroMessages().size());
	}

	@Test
	public void isSupportedWithARotationVectorSensor() {
		// No sensors have been added yet, so support is false.
		assertFalse(Gyro.isSupported());
		addSensor(Sensor.TYPE_ROTATION_VECTOR);
		assertTrue(Gyro.isSupported());
	}
}
