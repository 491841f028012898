/*
 * Keeps a rotation as four mutable floats and expands it into a 4x4 rotation matrix.
 */
package com.syridex.virtualworlds.Utils.OpenGl;

/**
 * A rotation held as a unit quaternion, used for the head orientation.
 */
public class Quaternion {
    public float x = 0f;
    public float y = 0f;
    public float z = 0f;
    public float w = 1f;

    /**
     * Writes the rotation into m as a column-major 4x4 matrix.
     */
    public void toMatrix(float[] m) {
        // m needs at least 16 entries; with the defaults x=y=z=0 and w=1, every diagonal entry
        // comes out 1 and every other entry 0, which is the identity.
        m[0] = 1 - 2 * (y * y + z * z);
        m[1] = 2 * (x * y + z * w);
        m[2] = 2 * (x * z - y * w);
        m[3] = 0;
        m[4] = 2 * (x * y - z * w);
        m[5] = 1 - 2 * (x * x + z * z);
        m[6] = 2 * (y * z + x * w);
        m[7] = 0;
        m[8] = 2 * (x * z + y * w);
        m[9] = 2 * (y * z - x * w);
        m[10] = 1 - 2 * (x * x + y * y);
        m[11] = 0;
        m[12] = 0;
        m[13] = 0;
        m[14] = 0;
        m[15] = 1;
    }
}
