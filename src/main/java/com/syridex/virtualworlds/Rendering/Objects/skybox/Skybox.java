/*
 * Draws one large plain cube with the camera's rotation but none of its translation, so the camera
 * always sits at the cube's centre.
 */
package com.syridex.virtualworlds.Rendering.Objects.skybox;

import android.content.Context;

import com.syridex.virtualworlds.Base.BaseRenderer;
import com.syridex.virtualworlds.Rendering.Objects.Cube;
import com.syridex.virtualworlds.Utils.OpenGl.Vector3;

/**
 * A sky-coloured box around the camera. It turns with the camera but never moves, so it always
 * looks infinitely far away. Draw it first, with depth test and culling off.
 */
public class Skybox {
    private final BaseRenderer mRenderer;
    private final Cube mCube;
    private final float[] mView = new float[16];

    private Skybox(Context context, BaseRenderer renderer) {
        mRenderer = renderer;
        mCube = Cube.makeSimpleCube(context, renderer);
        // Scale 100 spans ±50, which lies inside the camera's near and far planes.
        mCube.scale = new Vector3(100, 100, 100);
        mCube.colour = new float[]{0.45f, 0.7f, 1f, 1f};
        mCube.wireUpShader();
    }

    public static Skybox makeSkybox(Context context, BaseRenderer renderer) {
        return new Skybox(context, renderer);
    }

    public void drawSky(float[] P) {
        // The camera's view without its translation.
        System.arraycopy(mRenderer.mCamera.mVMatrixLeft, 0, mView, 0, 16);
        mView[12] = 0;
        mView[13] = 0;
        mView[14] = 0;
        mCube.draw(mView, P, false);
    }
}
