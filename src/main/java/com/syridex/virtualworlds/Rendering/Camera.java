/*
 * Turns the player's position, body angles and head orientation into one view matrix per eye, plus
 * a shared projection. Callers change the public position and angles and then call update to
 * rebuild the eye matrices. setFOV rebuilds the projection by itself, while setIPD takes effect
 * only at the next update.
 */
package com.syridex.virtualworlds.Rendering;

import android.opengl.Matrix;

import com.syridex.virtualworlds.Utils.OpenGl.Quaternion;

/**
 * The player's eyes. At yaw 0 the camera looks down -z; a positive yaw turns right (towards +x)
 * and a positive pitch looks down, so a stick pulled down (positive axis) looks down.
 */
public class Camera {
    /**
     * Near and far planes. The pick ray in the renderers runs between them in 1000 steps of about
     * 0.5, so the first 100 steps reach about 50 units ahead.
     */
    private static final float NEAR = 0.25f;
    private static final float FAR = 500f;

    /** Position of the feet; the eyes are mEyeHeight above mPosY. */
    public float mPosX;
    public float mPosY;
    public float mPosZ;

    /** Angles in degrees. */
    public float mYaw;
    public float mPitch;
    public float mRoll;

    /** Head orientation, applied after the body's yaw, pitch and roll. */
    public float[] mHMatrix = new float[16];
    public float[] mVMatrixLeft = new float[16];
    public float[] mVMatrixRight = new float[16];
    public float[] mProjMatrix = new float[16];

    private final float[] mBody = new float[16];
    private final float[] mCentre = new float[16];
    private float mIPD;
    private float mEyeHeight;
    private float mFOV;

    /**
     * The head starts as identity and update(true) runs once, so both eyes begin as the same
     * centred view.
     */
    public Camera(float ipd, float eyeHeight, float fov, float ratio) {
        mIPD = ipd;
        mEyeHeight = eyeHeight;
        Matrix.setIdentityM(mHMatrix, 0);
        setFOV(fov, ratio);
        update(true);
    }

    public float getIPD() {
        return mIPD;
    }

    public void setIPD(float ipd) {
        mIPD = ipd;
    }

    public float getFOV() {
        return mFOV;
    }

    /**
     * Sets the vertical field of view in degrees and rebuilds the projection for the given aspect
     * ratio.
     */
    public void setFOV(float fov, float ratio) {
        mFOV = fov;
        Matrix.perspectiveM(mProjMatrix, 0, fov, ratio, NEAR, FAR);
    }

    public void setHeadOrientation(Quaternion q) {
        q.toMatrix(mHMatrix);
    }

    /**
     * Builds the eye view matrices. With VR on the eyes sit IPD apart; with VR off both are the
     * centred eye. Pitch is kept within ±90 so the view never turns over.
     */
    public void update(boolean vrModeDisabled) {
        // The clamp is written back into mPitch, so a pitch of 120 becomes 90 for good, not just
        // for this frame.
        mPitch = Math.max(-90f, Math.min(90f, mPitch));
        // Because rotateM multiplies on the right, a world point is moved by minus the position
        // first, then yawed, pitched and rolled; the head matrix is applied last, on the left.
        Matrix.setRotateM(mBody, 0, mRoll, 0, 0, 1);
        Matrix.rotateM(mBody, 0, mPitch, 1, 0, 0);
        Matrix.rotateM(mBody, 0, mYaw, 0, 1, 0);
        Matrix.translateM(mBody, 0, -mPosX, -(mPosY + mEyeHeight), -mPosZ);
        Matrix.multiplyMM(mCentre, 0, mHMatrix, 0, mBody, 0);

        // Moving an eye sideways in eye space only shifts the x translation of the view.
        float half = vrModeDisabled ? 0f : mIPD / 2;
        System.arraycopy(mCentre, 0, mVMatrixLeft, 0, 16);
        System.arraycopy(mCentre, 0, mVMatrixRight, 0, 16);
        mVMatrixLeft[12] += half;
        mVMatrixRight[12] -= half;
    }
}
