package de.melledor.mmd.vroneheadtracking;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

//Fuses gyroscope data with the game rotation vector (or, as fallback, the gravity sensor)
//using a very simple complementary filter and extrapolates the result with the angular velocity
public class AndroidSensorFusion implements SensorEventListener {
    /**
     * Angular velocity per axis with gyro_offset subtracted. It is written by the gyro callback
     * and read by getRotation, and stays all zeros while calibration runs.
     */
    protected static float[] gyrodata;
    protected static float[] rotation;
    protected static float[] gyro_offset;
    protected static final boolean do_calibration_at_app_start = true; //Flag to indicate if gyro calibrates itself when it is started or not
    protected static final int calibration_samples = 100; //number of samples of gyro calibration

    /**
     * Starts true so gyro samples are used unchanged unless calibrateGyro clears it.
     */
    protected static boolean calibrated = true; //initialize as true, set to false before calibration
    /**
     * Kept as a float because calibrateGyro divides the summed offsets by it.
     */
    protected static float i_calib_samples = 0.f; //calibration sample counter


    /**
     * Seconds from System.nanoTime. A value of 0 means no gyro sample has arrived yet.
     */
    protected static float timestamp;
    protected static Quaternion fused_orientation;

    /**
     * Fraction of the remaining gap to the absolute reading that is closed per getRotation call.
     * The correction rate therefore depends on how often that method is called.
     */
    protected static float gain = 0.05f;
    protected static float extrapolationTime = 0.035f;

    protected static Quaternion Unity_X_90 =                          //rotates -90 degree about X to correct the gravity based orientation
            Quaternion.AxisAngle(Math.toRadians(-90),
                    new Vector3(1, 0, 0));



    protected static Vector3 v_acc_gravity; //gravity vector from gravity sensor
    protected static Vector3 v_estimated_gravity; //esimated gravity vector calculated from current orientation
    protected static final AtomicBoolean initialized = new AtomicBoolean(false); //indicates if variables have already been initialized
    protected static boolean game_rotation_available; //false if the rotation is estimated from the gravity sensor instead
    protected static Quaternion output;

    /**
     * Zero rotation in the gravity fallback means gravity points along +X.
     */
    protected static Vector3 v_zero_rotation_gravity = new Vector3(1,0,0);

    protected static long configurationTimestamp;


    /**
     * Throws when the condition is true, so the condition describes the failure.
     */
    protected static void test(boolean condition, String message) throws RuntimeException {
        if(condition) {
            Log.w("AndroidSensorFusion",message);
            throw new RuntimeException(message);
        }
    };

    /**
     * Blocks the caller for at least 500 ms. In the gravity fallback it also blocks until 100 gyro
     * samples are calibrated. It ends by seeding fused_orientation from the first absolute
     * reading.
     */
    protected static void initialize(Context context) throws RuntimeException{

        SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);

        //gravity sensor is used as fallback when no game rotation vector is available
        Sensor gravity = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);

        //Register Listener
        AndroidSensorFusion sf = new AndroidSensorFusion();
        gyrodata = new float[]{0,0,0};
        gyro_offset = new float[]{0,0,0};

        if (sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR) != null) {

            sensorManager.registerListener(sf, sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_GAME);
            game_rotation_available = true;
        }
        else { //fallback: estimate rotation from gravity
            // Throwing here leaves initialized false, so the next getRotation call retries the
            // setup.
            test(gravity == null, "No gravity sensor provided");
            sensorManager.registerListener(sf, gravity, SensorManager.SENSOR_DELAY_FASTEST);
            game_rotation_available = false;
        }

        //Register Gyro Listener
        Sensor gyro = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        test(gyro==null,"No gyroscope provided");
        sensorManager.registerListener(sf, gyro, SensorManager.SENSOR_DELAY_FASTEST);


        //Wait until first sensor values are available, so that rotation() doesn't return NaN upon first invocation.

        while(gyrodata == null) SystemClock.sleep(10);
        SystemClock.sleep(500); // set some stabilization time
        // Calibration runs only in the gravity fallback. With the game rotation vector,
        // gyro_offset stays zero.
        if(!game_rotation_available) calibrateGyro();
        if(game_rotation_available){
        	while(rotation == null) SystemClock.sleep(10);
            fused_orientation = fixAxes(new Quaternion(rotation));
        }else{
        	while(v_acc_gravity == null) SystemClock.sleep(10);
            fused_orientation =  fixAxesGravity(Quaternion.getRotationBetweenVectors(v_zero_rotation_gravity,v_acc_gravity));
        }

    }

    //Returns a quaternion as a double[] with the rotation of the device to it's coordinate system (right handed
    // x is pitch, y is roll, z is yaw).
    //@context is needed to retrieve the sensor manager.


    public static double[] getRotation (Context context) throws RuntimeException, IOException {
        // The lock makes concurrent first callers wait until setup has finished exactly once.
        synchronized(initialized) {
            if(!initialized.get()) {initialize(context); initialized.set(true);}
        }

        if (game_rotation_available) { //if rotation vector is available, use it
            // Complementary step: the gyro-integrated orientation moves 5% toward the absolute
            // orientation per call.
            fused_orientation = Quaternion.interpolate(fused_orientation, fixAxes(new Quaternion(rotation)), gain);
            output = fused_orientation;
        }
        else {
            // Predicts gravity from the current estimate. reFixAxesGravity undoes the axis mapping
            // of fixAxesGravity first.
            v_estimated_gravity = Quaternion.rotateVector(v_zero_rotation_gravity, reFixAxesGravity(fused_orientation));

            // The rotation from predicted to measured gravity is the error. This call normalizes
            // v_acc_gravity in place.
            Quaternion rawFusion = Quaternion.getRotationBetweenVectors(v_estimated_gravity,v_acc_gravity);
            rawFusion = fixAxesGravity(rawFusion);
            // Only the gain fraction of the error is applied. A shortest rotation between two
            // gravity vectors never turns about gravity itself, so yaw is not corrected here.
            fused_orientation = Quaternion.interpolate(fused_orientation,fused_orientation.mul(rawFusion),gain);
            output = fused_orientation;
        }

        // Prediction changes only the output. fused_orientation is left as it is.
        if (gyrodata != null) { //if angular velocity is available, extrapolate the rotation
            Quaternion extrapolatedOrientation = fused_orientation.mul(fixAxes(Quaternion.AxisAngle(extrapolationTime, gyrodata)));
            output = extrapolatedOrientation;
        }


        if(!game_rotation_available) {             //if we use rotation vector derivation as fallback we need to correct the Unity coordinate system by 90 degree
            output = Unity_X_90.mul(output);
        }

        // Values are in x, y, z, w order.
        return output.getValues();
    }


    /**
     * Returns only after the callback has counted at least 100 samples, so the device should be
     * still. For example, a summed offset of 0.5 over 100 samples stores 0.005.
     */
    public static void calibrateGyro (){
        for (int i=0;i<3;++i) gyro_offset[i] = 0.f; //clear gyro offset

        // Offset and counter are cleared before the flag drops, so the callback never adds to an
        // old sum.
        i_calib_samples = 0.f;
        calibrated = false; //clear calibrate done flag
        while (i_calib_samples < calibration_samples) {
            SystemClock.sleep(10);
        }
        calibrated = true;

        // Divides by the actual count, which can exceed 100 if a sample arrived after the loop
        // check.
        for (int i=0;i<3;++i) gyro_offset[i] = gyro_offset[i] / i_calib_samples; //store gyro offset

        return;
    }

    /**
     * Same computation as Quaternion.getRotationBetweenVectors from +X, and it also normalizes
     * v_acc_gravity in place.
     */
    protected static Quaternion getRotationFromGravity(){

        Vector3 up  = AndroidSensorFusion.v_acc_gravity;

        up.normalize();
        Vector3 zero = AndroidSensorFusion.v_zero_rotation_gravity;

        double dot = Vector3.dot(zero, up);

        Quaternion rotation = new Quaternion();
        // When the vectors point opposite ways, any axis perpendicular to up gives the 180 degree
        // turn. The cross product with X is zero when up lies along X, so Y is used instead.
        if (dot < -0.999999) {
            Vector3 tempVector= Vector3.cross(new Vector3(1,0,0),up);
            if (tempVector.length() < 0.000001){ //vectors are parallel, use another axis

                tempVector = Vector3.cross(new Vector3(0,1,0),up);
            }
            rotation =  Quaternion.AxisAngle(Math.PI,tempVector);
        }
        else if (dot > 0.999999) {
            rotation.set(0, 0, 0, 1); //identity quaternion
        }
        else {
            Vector3 tempVector =  Vector3.cross(zero,up);
            tempVector.normalize();
            rotation = Quaternion.AxisAngle(Math.acos(dot), tempVector.getValues());
        }

        rotation.normalize();

        return rotation;
    }


    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    //receives and processes data coming from gyro and gravity sensor
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            // While calibrating, raw samples only sum into the offset and gyrodata stays zero, so
            // no rotation is integrated.
            if (calibrated) { //get correct gyro data from calibration
                for (int i=0; i<3; ++i) gyrodata[i] = values[i] - gyro_offset[i];
            } else { //store calibration data
                for (int i=0; i<3; ++i) {
                    gyro_offset[i] += values[i];
                    gyrodata[i] = 0.f;
                }
                i_calib_samples += 1.f;
            }
            float new_timestamp = (float)System.nanoTime() / 1000000000.f;
            // The first sample, and samples before fused_orientation is seeded, only record the
            // time.
            if (timestamp != 0.f && fused_orientation != null) {
                float dT = new_timestamp - timestamp;
                Quaternion deltaRotation =Quaternion.AxisAngle(dT,gyrodata);
                Quaternion fixedDeltaRotation = fixAxes(deltaRotation);

                // Right multiplication applies the delta in the device frame.
                fused_orientation = fused_orientation.mul(fixedDeltaRotation);
            }
            timestamp = new_timestamp;



        } else if (event.sensor.getType() == Sensor.TYPE_GAME_ROTATION_VECTOR && game_rotation_available){

            // A 3-element vector gets its w derived by the Quaternion constructor. Longer arrays
            // use their first four values.
            rotation = values;

        } else if (event.sensor.getType() == Sensor.TYPE_GRAVITY && !game_rotation_available){

            v_acc_gravity = new Vector3 (values);
        }
    }



    /**
     * Swaps X and Y and negates the new Y, so a rotation about sensor X becomes one about output
     * -Y.
     */
    protected static Quaternion fixAxes(Quaternion in){
        return new Quaternion(in.y, -in.x, in.z, in.w);
    }

    /**
     * Same axis swap as fixAxes, but with w negated. That gives the negated conjugate, which is
     * the inverse rotation.
     */
    protected static Quaternion fixAxesGravity(Quaternion in){
        return new Quaternion(in.y, -in.x, in.z, -in.w);
    }

    /**
     * Exact inverse of fixAxesGravity: applying both returns the input unchanged.
     */
    protected static Quaternion reFixAxesGravity(Quaternion in){
        return new Quaternion(-in.y, in.x, in.z, -in.w);
    }
	
	
	/* debug functions for Sensor Fusion Test */
    protected static final boolean dev = false;

    /**
     * The arguments are ignored, and gain and extrapolationTime keep their values.
     */
    public static void setFactors(float _gain, float _extrapolationTime) {
        Log.e("Sensor Fusion", "Development mode disabled! AndroidSensorFusion.setFactors will have no effect!");
    }
}
