/*
 * Quaternion math for the sensor fusion code, with x, y, z as the vector part and w as the scalar
 * part. It builds rotations from axis-angle pairs, sensor arrays or pairs of vectors, combines
 * them with mul, blends them with interpolate and applies them to vectors with rotateVector. Most
 * operations return a new instance. set, normalize and setEulerAnglesRad change this one in place.
 * getValues returns the components in x, y, z, w order.
 */
package de.melledor.mmd.vroneheadtracking;

public class Quaternion {
    protected double w, x, y, z;

    Quaternion(double _x, double _y, double _z, double _w){
        this.set(_x,_y,_z,_w);
    };

    Quaternion(Quaternion other){
        this.set(other.x, other.y, other.z, other.w);
    };

    Quaternion(){};

    /**
     * A three-element array is taken as the vector part of a unit quaternion, and w is rebuilt as
     * sqrt(1 - x² - y² - z²). The clamp at 0 keeps rounding from giving NaN; for example {0.6, 0,
     * 0} gives w = 0.8. Any other length reads four values.
     */
    Quaternion(float[] quadrupel){
        if(quadrupel.length==3){
            this.set(quadrupel[0], quadrupel[1], quadrupel[2],Math.sqrt(Math.max(1 - quadrupel[0] * quadrupel[0] - quadrupel[1] * quadrupel[1] - quadrupel[2] * quadrupel[2], 0)));
        }
        else this.set(quadrupel[0], quadrupel[1], quadrupel[2], quadrupel[3]);
    };



    /**
     * Returns the same three angles as ToPitchRollYaw. asin yields NaN if its argument leaves [-1,
     * 1], as it can with a non-unit quaternion.
     */
    Vector3 ToRPY(){
        return new Vector3(Math.atan2(2*(w*x+y*z), 1 - 2*(x*x + y*y)), Math.asin(2*(w*y - z *x)),Math.atan2(2*(w*z+x*y), 1 - 2*(y*y + z*z)));
    }
    Vector3 ToPitchRollYaw(){
        double pitch = Math.atan2(2 * (w * x + y * z), 1 - 2 * (x * x + y * y));
        double roll  = Math.asin(2 * (w * y - z * x));
        double yaw   = Math.atan2(2 * (w * z + x * y), 1 - 2 * (y * y + z * z));

        return new Vector3(pitch, roll, yaw);
    }

    static Quaternion AxisAngle(double angle, float[] axis){
        return AxisAngle(angle,new double[]{axis[0],axis[1],axis[2]});
    };

    /**
     * The axis is not normalized, so the result has unit length only for a unit axis.
     * onSensorChanged passes raw gyro rates as the axis with dT as the angle.
     */
    static Quaternion AxisAngle(double angle, double[] axis){
        double halfangle = angle/2;
        double sin_2 = Math.sin(halfangle);
        double Q0 = axis[0] * sin_2;
        double Q1 = axis[1] * sin_2;
        double Q2 = axis[2] * sin_2;
        double Q3 = Math.cos(halfangle);
        return new Quaternion(Q0,Q1,Q2,Q3);
    };

    static Quaternion AxisAngle(double angle, Vector3 axis){
        double halfangle = angle/2;
        double sin_2 = Math.sin(halfangle);
        double Q0 = axis.x * sin_2;
        double Q1 = axis.y * sin_2;
        double Q2 = axis.z * sin_2;
        double Q3 = Math.cos(halfangle);
        return new Quaternion(Q0,Q1,Q2,Q3);
    };

    void set(double _x, double _y, double _z, double _w){
        this.x = _x;
        this.y = _y;
        this.z = _z;
        this.w = _w;
    }

    public String toString(){
        return String.format("%f %f %f %f",x,y,z,w);
    }

    public double[] getValues (){
        return new double[]{x,y,z,w};
    }

    /**
     * Multiplies a quaternion by other quaternion.
     *
     * @param other Quaternion that will be multiplied
     * @return A new quaternion containing the result of the operation
     */
    public Quaternion mul(Quaternion other) {
        // Hamilton product of this and other. It is not commutative, so a.mul(b) generally differs
        // from b.mul(a).
        return new Quaternion (
                this.w * other.x + this.x * other.w + this.y * other.z - this.z * other.y,
                this.w * other.y - this.x * other.z + this.y * other.w + this.z * other.x,
                this.w * other.z + this.x * other.y - this.y * other.x + this.z * other.w,
                this.w * other.w - this.x * other.x - this.y * other.y - this.z * other.z);
    }

    public Quaternion conjugate(){
        Quaternion result = new Quaternion();
        result.x = -x;
        result.y = -y;
        result.z = -z;
        result.w =  w;
        return result;
    }

    /**
     * Divides by the four-component length, so an all-zero quaternion becomes NaN.
     */
    public void normalize(){
        double l = Math.sqrt(w*w + x*x + y*y + z*z);
        w/=l;
        x/=l;
        y/=l;
        z/=l;
    }

    /**
     * Spherical interpolation, where factor 0 gives in1 and factor 1 gives in2. If |dot| > 0.99,
     * plain linear weights are used to avoid dividing by a tiny sine; with the fusion gain 0.05
     * these are t1 = 0.95 and t2 = 0.05. A negative dot flips in1's weight to take the shorter
     * path. The result is not renormalized.
     */
    public static Quaternion interpolate(Quaternion in1, Quaternion in2, float factor) {
        double t1, t2, omega, sinom, dot;
        dot = in1.x * in2.x + in1.y * in2.y +in1.z * in2.z + in1.w * in2.w;

        if ( 1.0 - Math.abs(dot) < 0.01 ) {
            t1 = 1.0f - factor;
            t2 = factor;
        } else {
            omega = Math.acos(Math.abs(dot));
            sinom = Math.sin(omega);
            t1 = Math.sin((1.0f-factor)*omega) / sinom;
            t2 = Math.sin(factor*omega) / sinom;
        }
        if ( dot < 0.0 ) t1 = -t1;

        return new Quaternion(
                in1.x * t1 + in2.x * t2,
                in1.y * t1 + in2.y * t2,
                in1.z * t1 + in2.z * t2,
                in1.w * t1 + in2.w * t2
        );
    }

    /**
     * Computes q·v·conj(q) with v as a pure quaternion (w = 0); this rotates the vector when q has
     * unit length.
     */
    public static Vector3 rotateVector(Vector3 in, Quaternion q){
        Quaternion v=new Quaternion(in.x, in.y, in.z, 0.0) ;
        Quaternion conj=q.conjugate() ;
        Quaternion qInv_v_q=q.mul(v).mul(conj);
        return new Vector3(qInv_v_q.x, qInv_v_q.y, qInv_v_q.z);
    }

    /**
     * Normalizes the caller's from and to vectors in place. For example, from (1,0,0) to (0,1,0)
     * gives dot 0, axis (0,0,1) and angle π/2, which is (0, 0, 0.707, 0.707).
     */
    protected static Quaternion getRotationBetweenVectors(Vector3 from, Vector3 to){


        from.normalize();
        to.normalize();

        double dot = Vector3.dot(from, to);

        Quaternion rotation = new Quaternion();
        // For opposite vectors any perpendicular axis works, so from is crossed with X, or with Y
        // if from lies along X, and rotated by π.
        if (dot < -0.999999) {
            Vector3 tempVector= Vector3.cross(new Vector3(1,0,0),from);
            if (tempVector.length() < 0.000001){ //test is there is still a problem

                tempVector = Vector3.cross(new Vector3(0,1,0),from);
            }
            rotation =  AxisAngle(Math.PI,tempVector);
        }
        else if (dot > 0.999999) {
            rotation.set(0, 0, 0, 1); //identity quaternion
        }
        else {
            Vector3 tempVector =  Vector3.cross(from,to);
            tempVector.normalize();
            rotation = AxisAngle(Math.acos(dot), tempVector.getValues());
        }
        rotation.normalize();
        return rotation;
    }

    /**
     * Each angle is halved and the sines and cosines of the halves are combined into the
     * components. It overwrites this and returns it for chaining.
     */
    public Quaternion setEulerAnglesRad(float pitch, float yaw, float roll){

        float hr = roll * 0.5f;
        float shr = (float)Math.sin(hr);
        float chr = (float)Math.cos(hr);
        float hp = yaw * 0.5f;
        float shp = (float)Math.sin(hp);
        float chp = (float)Math.cos(hp);
        float hy = pitch * 0.5f;
        float shy = (float)Math.sin(hy);
        float chy = (float)Math.cos(hy);
        float chy_shp = chy * shp;
        float shy_chp = shy * chp;
        float chy_chp = chy * chp;
        float shy_shp = shy * shp;

        this.x = (chy_shp * chr) + (shy_chp * shr);
        this.y = (shy_chp * chr) - (chy_shp * shr);
        this.z = (chy_chp * shr) - (shy_shp * chr);
        this.w = (chy_chp * chr) + (shy_shp * shr);

        return this;
    }

}
