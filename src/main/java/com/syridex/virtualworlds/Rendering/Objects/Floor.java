/*
 * Wraps a plain cube as a flat slab, stores the slab's box as a centre and half sizes, and turns
 * those half sizes into the cube's full sizes on each draw.
 */
package com.syridex.virtualworlds.Rendering.Objects;

import android.content.Context;

import com.syridex.virtualworlds.Base.BaseRenderer;
import com.syridex.virtualworlds.Constants;
import com.syridex.virtualworlds.Utils.OpenGl.Vector3;

/**
 * A flat slab whose top is at Constants.FLOOR. position ± scale is the box the pick ray tests: it
 * is 1 unit thick, more than the ray's steps of about 0.5, so a ray looking down lands in it.
 */
public class Floor {
    public Vector3 position;
    public Vector3 scale;

    private final Cube mCube;

    private Floor(Context context, BaseRenderer renderer, float halfSize, float[] colour) {
        // Centred half a unit below FLOOR with a half height of 0.5, the slab runs from FLOOR - 1
        // up to FLOOR.
        position = new Vector3(0, Constants.FLOOR - 0.5f, 0);
        scale = new Vector3(halfSize, 0.5f, halfSize);
        mCube = Cube.makeSimpleCube(context, renderer);
        mCube.colour = colour;
        mCube.wireUpShader();
    }

    public static Floor makeMainFloor(Context context, BaseRenderer renderer) {
        return new Floor(context, renderer, Constants.MAIN_WORLD_SIZE, new float[]{0.25f, 0.5f, 0.25f, 1f});
    }

    public static Floor makeYourFloor(Context context, BaseRenderer renderer) {
        return new Floor(context, renderer, Constants.YOUR_WORLD_SIZE, new float[]{0.55f, 0.5f, 0.4f, 1f});
    }

    public void draw(float[] V, float[] P) {
        // The cube shares this Vector3, so moving position moves the drawn slab; scale is doubled
        // because the cube spans ±0.5.
        mCube.position = position;
        mCube.scale.x = scale.x * 2;
        mCube.scale.y = scale.y * 2;
        mCube.scale.z = scale.z * 2;
        mCube.draw(V, P, false);
    }
}
