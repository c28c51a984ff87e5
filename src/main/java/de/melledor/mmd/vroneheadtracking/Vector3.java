/*
 * Holds a 3D vector of doubles with in-place normalization, length, and dot and cross products,
 * which the quaternion code uses to rotate vectors and find the rotation between two of them.
 */
package de.melledor.mmd.vroneheadtracking;

public class Vector3 {
    protected double x, y, z;

    Vector3(double _x, double _y, double _z){
        this.x = _x;
        this.y = _y;
        this.z = _z;
    };

    Vector3(float[] triple){
        this(triple[0], triple[1], triple[2]);
    };

    public void normalize(){
        double l = length();
        x/=l;
        y/=l;
        z/=l;
    }

    public double length(){
        return Math.sqrt(x*x + y*y + z*z);
    }

    public static double dot(Vector3 a, Vector3 b){
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }

    /**
     * Follows the right-hand rule, so cross((1,0,0),(0,1,0)) gives (0,0,1).
     */
    public static Vector3 cross(Vector3 a, Vector3 b){
        return new Vector3(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
    }

    public double[] getValues (){
        return new double[]{x,y,z};
    }
}
