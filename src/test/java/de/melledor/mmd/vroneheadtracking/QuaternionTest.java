/*
 * Checks Quaternion's vector rotation, its rotation between two vectors of any length, including
 * parallel and opposite ones, and its interpolation on the shorter arc.
 */
package de.melledor.mmd.vroneheadtracking;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class QuaternionTest {
    /**
     * Sine and cosine of 45 degrees: the half-angle components of a quarter-turn quaternion.
     */
    private static final double HALF = Math.sqrt(0.5);

    @Test
    public void rotatesAVector() {
        // A quarter turn about z takes the x axis onto the y axis.
        Vector3 turned = Quaternion.rotateVector(new Vector3(1, 0, 0), Quaternion.AxisAngle(Math.PI / 2, new Vector3(0, 0, 1)));
        assertArrayEquals(new double[]{0, 1, 0}, turned.getValues(), 1e-9);
    }

    @Test
    public void findsTheRotationBetweenVectors() {
        // The lengths 2 and 3 do not matter; only the directions give the quarter turn about z.
        assertArrayEquals(new double[]{0, 0, HALF, HALF},
                Quaternion.getRotationBetweenVectors(new Vector3(2, 0, 0), new Vector3(0, 3, 0)).getValues(), 1e-9);
        // Parallel vectors give the identity (0, 0, 0, 1).
        assertArrayEquals(new double[]{0, 0, 0, 1},
                Quaternion.getRotationBetweenVectors(new Vector3(0, 2, 0), new Vector3(0, 5, 0)).getValues(), 1e-9);

        // Opposite vectors have a zero cross product, so the check is only that the half turn maps
        // from onto its opposite; (0, 1, 1) is not a unit vector.
        for (Vector3 from : new Vector3[]{new Vector3(1, 0, 0), new Vector3(0, 1, 1)}) {
            Vector3 opposite = new Vector3(-from.x, -from.y, -from.z);
            Quaternion halfTurn = Quaternion.getRotationBetweenVectors(from, opposite);
            assertArrayEquals(opposite.getValues(), Quaternion.rotateVector(from, halfTurn).getValues(), 1e-9);
        }
    }

    @Test
    public void interpolatesAlongTheShorterArc() {
        Quaternion identity = new Quaternion(0, 0, 0, 1);
        Quaternion quarterTurn = new Quaternion(0, 0, HALF, HALF);
        // Halfway to a quarter turn is an eighth turn, pi/4, whose half-angle is pi/8.
        double[] eighthTurn = {0, 0, Math.sin(Math.PI / 8), Math.cos(Math.PI / 8)};

        assertArrayEquals(eighthTurn, Quaternion.interpolate(identity, quarterTurn, 0.5f).getValues(), 1e-6);
        // -q is the same rotation as q, and takes the same arc
        assertArrayEquals(eighthTurn, Quaternion.interpolate(new Quaternion(0, 0, 0, -1), quarterTurn, 0.5f).getValues(), 1e-6);
    }
}
