/*
 * Tests AndroidSensorFusion on a Robolectric device: that the first getRotation blocks until the
 * sensors report, that it follows the game rotation vector, that it averages gyroscope samples
 * into an offset and turns a gravity reading into a rotation, and that it names a missing sensor.
 * Each test resets the fusion's static state first. Readings come from a second thread while the
 * test thread waits inside getRotation.
 */
package de.melledor.mmd.vroneheadtracking;

import static mobi.galrador.Device.addSensor;
import static mobi.galrador.Device.send;
import static mobi.galrador.Device.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;

import mobi.galrador.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidSensorFusionTest {
    private final Context context = RuntimeEnvironment.getApplication();

    // The fusion keeps its state in static fields, which outlive a test: start each one uninitialized
    public static void resetFusion() {
        AndroidSensorFusion.initialized.set(false);
        AndroidSensorFusion.rotation = null;
        AndroidSensorFusion.v_acc_gravity = null;
        AndroidSensorFusion.fused_orientation = null;
        AndroidSensorFusion.timestamp = 0;
        // Set to true here so that waiting for calibrated to turn false only passes once
        // getRotation has begun a new calibration.
        AndroidSensorFusion.calibrated = true;
        AndroidSensorFusion.i_calib_samples = 0;
    }

    @Before
    public void setUp() {
        resetFusion();
    }

    // The first getRotation registers the listeners and waits for readings: another thread gives them
    double[] firstRotation(Runnable readings) throws Exception {
        Thread device = new Thread(readings);
        device.start();
        try {
            // Blocks until the other thread's readings arrive, which is why they cannot be sent
            // from this thread.
            return AndroidSensorFusion.getRotation(context);
        } finally {
            // Joined in finally so the reading thread has finished, even when getRotation throws,
            // before the test sends anything else.
            device.join();
        }
    }

    // The rotation vector (x, y, z, w) in the fusion's axes
    static double[] fixed(float[] q) {
        // Swaps x and y and negates the new y: {0.1, 0.2, 0.3, w} becomes {0.2, -0.1, 0.3, w}.
        return new double[]{q[1], -q[0], q[2], q[3]};
    }

    @Test
    public void followsTheGameRotationVector() throws Exception {
        Sensor vector = addSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
        addSensor(Sensor.TYPE_GYROSCOPE);
        // Both readings are unit quaternions: 0.01 + 0.04 + 0.09 + 0.86 = 1 and 0.25 + 0.01 + 0.01
        // + 0.73 = 1.
        float[] start = {0.1f, 0.2f, 0.3f, (float) Math.sqrt(0.86)};
        float[] turned = {-0.5f, 0.1f, 0.1f, (float) Math.sqrt(0.73)};

        double[] first = firstRotation(() -> {
            waitFor(Device::hasSensorListeners);
            send(vector, start);
        });
        assertArrayEquals(fixed(start), first, 1e-3);

        send(vector, turned);
        double[] rotation = null;
        // Called 300 times, as frames would, before comparing; the test relies on the result
        // reaching the new reading within 1e-3 in that many calls.
        for (int frame = 0; frame < 300; frame++) rotation = AndroidSensorFusion.getRotation(context);
        assertArrayEquals(fixed(turned), rotation, 1e-3);
    }

    @Test
    public void calibratesTheGyroAndTurnsGravityIntoARotation() throws Exception {
        Sensor gravity = addSensor(Sensor.TYPE_GRAVITY);
        Sensor gyro = addSensor(Sensor.TYPE_GYROSCOPE);

        double[] first = firstRotation(() -> {
            // Sends the samples only once calibration has started, so that none of them are lost
            // before getRotation collects them.
            waitFor(() -> !AndroidSensorFusion.calibrated);
            // 100 samples in all, averaging to x = (0.1 + 0.3) / 2 = 0.2, y = (0.2 + 0) / 2 = 0.1
            // and z = (0.3 - 0.1) / 2 = 0.1, which is the offset checked below.
            for (int sample = 0; sample < 50; sample++) {
                send(gyro, 0.1f, 0.2f, 0.3f);
                send(gyro, 0.3f, 0f, -0.1f);
            }
            send(gravity, 0f, 9.81f, 0f);
        });
        // gravity along y is a quarter turn about z from the resting gravity, then Unity's -90 degrees about x
        assertArrayEquals(new double[]{-0.5, -0.5, -0.5, 0.5}, first, 1e-3);
        assertArrayEquals(new float[]{0.2f, 0.1f, 0.1f}, AndroidSensorFusion.gyro_offset, 1e-6f);

        send(gyro, 0.5f, 0.5f, 0.5f);
        // The offset is subtracted from each later reading: 0.5 - 0.2 = 0.3 and 0.5 - 0.1 = 0.4.
        assertArrayEquals(new float[]{0.3f, 0.4f, 0.4f}, AndroidSensorFusion.gyrodata, 1e-6f);
    }

    @Test
    public void reportsMissingSensors() {
        addSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
        // With only a game rotation vector, the missing gyroscope is reported first.
        assertEquals("No gyroscope provided", assertThrows(RuntimeException.class, () -> AndroidSensorFusion.getRotation(context)).getMessage());

        // Without a game rotation vector the fusion needs gravity, so with the gyroscope present
        // the missing gravity sensor is reported.
        shadowOf(Device.sensorManager()).removeSensor(Device.sensorManager().getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR));
        addSensor(Sensor.TYPE_GYROSCOPE);
        assertEquals("No gravity sensor provided", assertThrows(RuntimeException.class, () -> AndroidSensorFusion.getRotation(context)).getMessage());
    }
}
