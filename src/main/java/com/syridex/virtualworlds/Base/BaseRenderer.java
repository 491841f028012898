/*
 * OpenGL ES 2.0 renderer base that owns the camera, turns queued input into camera motion, and
 * provides text drawing and screen-to-world unprojection. onSurfaceCreated sets depth state and
 * creates the camera. onSurfaceChanged sizes each eye's viewport as half the width in VR mode or
 * the full width otherwise, and onDrawFrame here only counts frames per second. Input arrives
 * through the volatile delta fields; movePlayer adds them to the camera, applies the head
 * tracker's view in VR mode, then zeroes the one-shot ones so each is applied once.
 */
package com.syridex.virtualworlds.Base;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.util.Log;

import com.syridex.virtualworlds.Rendering.Camera;
import com.syridex.virtualworlds.Rendering.Objects.GLText.GLText;
import com.syridex.virtualworlds.Utils.OpenGl.Quaternion;
import com.google.vrtoolkit.cardboard.HeadTransform;
import com.google.vrtoolkit.cardboard.sensors.HeadTracker;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BaseRenderer implements GLSurfaceView.Renderer {

    public    int mMVPMatrixHandle ;
    public   int mMVMatrixHandle ;
    public  final float[] mModelMatrix  = new float[16];
    public final float[] mMVPMatrix = new float[16];
    public  float[] mProjectionMatrix = new float[16];
    public float[] mViewMatrix = new float[16];
    /**
     * Filled from the head tracker by movePlayer and read by manualSensor to derive head angles.
     */
    protected float[] mHeadViewMatrix ;
    protected HeadTransform mHeadTransform ;
    protected Context mContext;
    public Camera mCamera ;

    /**
     * One-shot deltas that movePlayer applies to the camera and then zeroes each frame; volatile
     * makes writes from another thread visible to the render thread.
     */
    public volatile float mdFOV = 0f;
    public volatile float mdAngleX = 0.0f;
    public volatile float mdAngleY = 0.0f;

    /**
     * Running totals of the angle deltas, kept by manualSensor and added to the tracked head
     * angles.
     */
    public volatile float mdAngleXOffSet = 0.0f;
    public volatile float mdAngleYOffSet = 0.0f;


    public volatile float mdPosX = 0f;
    public volatile float mdPosY = 0f;

    /**
     * Continuous controller rates that movePlayer adds to the one-shot deltas every frame and
     * never clears, so a nonzero value keeps turning or moving the camera.
     */
    public volatile float mdControllerAngleX = 0.0f;
    public volatile float mdControllerAngleY = 0.0f;
    public volatile float mdControllerPosX = 0f;
    public volatile float mdControllerPosY = 0f;


    /**
     * Copied from the camera in onSurfaceCreated and written back to it each frame by movePlayer.
     */
    public volatile float mIPD = 1F;

    protected volatile Quaternion mQuaternion = new Quaternion();

    protected HeadTracker mHeadTracker;

    protected int screenWidth;
    protected int screenHeight;
    /**
     * Width of one eye's viewport, used for the aspect ratio and for the unproject viewport.
     */
    protected int mHalfWidth;
    protected int mHeight;
    protected float mRatio;

    public boolean vrModeDisabled;


    public BaseRenderer(Context context)
    {
        mContext = context;
        mHeadTransform= new HeadTransform();
        mHeadViewMatrix = new float[16];
    }

    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // Set the background frame color
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        // With LEQUAL, a fragment at equal depth replaces the earlier one instead of being
        // rejected.
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
        GLES20.glDepthMask(true);

        mCamera = new Camera(0.227f,3.43f,42f,1f);
        mCamera.mPosZ = 10f;

        mIPD = mCamera.getIPD();
        // Read once per surface creation; onSurfaceChanged and movePlayer use this cached value.
        vrModeDisabled = SharedPrefs.getVRDisabled();


    }

    protected int frameCounter = 0;
    protected long frameCheckTime = 0;
    boolean ran = false;

    public void onSurfaceChanged(GL10 unused, int width, int height) {
        screenWidth = width;
        screenHeight = height;

        if(!vrModeDisabled){
            mHalfWidth = screenWidth / 2;
        }else{
            mHalfWidth = screenWidth ;
        }

        mHeight = screenHeight;
        // Sets the first FPS checkpoint one second ahead.
        frameCheckTime = System.currentTimeMillis() + 1000;

        // Per-eye aspect ratio: at 1920x1080, VR mode gives 960/1080 ≈ 0.889 and non-VR gives
        // 1920/1080 ≈ 1.778.
        mRatio = (float) mHalfWidth / (float)(height);
        mCamera.setFOV(mCamera.getFOV(), mRatio);

        final float ratio = (float) width / height;
        // The projection and view used by unproject are built only on the first size change, so
        // later calls, such as after rotation, keep the first full-width ratio. The eye sits just
        // behind the origin on negative Z, looking at the origin with Y up, with near plane 1 and
        // far plane 10.
        if (!ran) {
            Matrix.frustumM(mProjectionMatrix, 0, -ratio, ratio, -1, 1, 1, 10);
            Matrix.setLookAtM(mViewMatrix, 0, 0, 0, -1.0000001f, 0f, 0f, 0f, 0f, 1f, 0.0f);
        }
        ran = true;
    }

    public void onDrawFrame(GL10 gl) {

        // The checkpoint advances by exactly one second rather than resetting to now, so after a
        // long stall several following frames each log a low count until it catches up.
        if (frameCheckTime < System.currentTimeMillis()) {
            Log.d("TAG", String.format("FPS: %d", frameCounter));
            frameCounter = 0;
            frameCheckTime += 1000;
        }


        frameCounter++;
    }

    public void setHeadTracker(HeadTracker headTracker){
        mHeadTracker = headTracker;
    }

    protected void manualSensor() {
        mdAngleXOffSet +=  mdAngleX;
        mdAngleYOffSet+= mdAngleY;



        //  these  two for use in Y and X rotation
        float mAngleY = (float) (Math.atan2(mHeadViewMatrix[8], mHeadViewMatrix[0]) * 180 / Math.PI);
        // Yaw is the head angle from matrix elements 8 and 0, in degrees within (-180, 180], plus
        // the accumulated offset.
        mCamera.mYaw = mdAngleXOffSet + mAngleY;

        float mAngleX = ( float) (Math.atan2(mHeadViewMatrix[6], mHeadViewMatrix[5]) * 180 / Math.PI);
        // Pitch uses elements 6 and 5 in the same way, plus its own offset.
        mCamera.mPitch =  mdAngleYOffSet + mAngleX;

        float mAngleZ = (float) (Math.atan2(mHeadViewMatrix[1], mHeadViewMatrix[0]) * 180 / Math.PI);
        mCamera.mRoll =   (mAngleZ);
        float mAngleZ2 = (float) (Math.atan2(mHeadViewMatrix[4], mHeadViewMatrix[5]) * 180 / Math.PI);
        // Roll ends as the negated angle from elements 4 and 5.
        mCamera.mRoll = -mAngleZ2;
    }

    /**
     * Contract used by movePlayer: -1 blocks the move, and any other value becomes the camera's
     * new Y. This version always returns 0, so moves are never blocked and Y is set to 0.
     */
    protected float didCollide(float newX,float newY, float newZ){
        return 0;

    }

    protected void movePlayer(){
        // Controller rates are added to the one-shot angle deltas, which then turn the camera.
        mdAngleX = mdAngleX + mdControllerAngleX;
        mdAngleY = mdAngleY + mdControllerAngleY;

        mCamera.mYaw+= mdAngleX;
        mCamera.mPitch += mdAngleY;


        mdPosX += mdControllerPosX;
        mdPosY += mdControllerPosY;


        // mdPosX moves along the yaw direction on Z and mdPosY moves sideways on X. Example: yaw 0
        // gives newZ = z + mdPosX and newX = x + mdPosY; yaw 90 gives newZ = z + mdPosY and newX =
        // x - mdPosX.
        float cosAngle =(float) Math.cos(mCamera.mYaw / 180.0 * Math.PI);
        float sinAngle =(float) Math.sin(mCamera.mYaw / 180.0 * Math.PI);

        float newZ = mCamera.mPosZ + mdPosX * cosAngle +  mdPosY * sinAngle  ;
        float newX = mCamera.mPosX + mdPosY * cosAngle - mdPosX * sinAngle;

        float crash = didCollide(newX,mCamera.mPosY,newZ);

        if(crash != -1) {

            mCamera.mPosZ = newZ;
            mCamera.mPosX = newX;
            mCamera.mPosY = crash;
        }

        mCamera.setIPD(mIPD);

        mCamera.setHeadOrientation(mQuaternion);



        if (!vrModeDisabled) {
            // Requires setHeadTracker to have been called before the first frame in VR mode.
            mHeadTracker.getLastHeadView(mHeadViewMatrix, 0);
            // The right-hand operand is a copy: the result must not overlap it.
            Matrix.multiplyMM(mCamera.mHMatrix, 0, mHeadViewMatrix, 0, mCamera.mHMatrix.clone(), 0);

        }



        if(mdFOV != 0) {
            mCamera.setFOV(mCamera.getFOV() + mdFOV,mRatio);
        }

        // Zeroing consumes the one-shot inputs, so each one affects a single frame only.
        mdAngleY = 0;
        mdAngleX = 0;
        mdPosX = 0;
        mdPosY = 0;
        mdFOV =0;

        mCamera.update(vrModeDisabled);

    }


    private GLText glText;

    /**
     * Must run on the GL thread with a current context, before any drawText or drawSystemMessage
     * call, since both use glText.
     */
    public void setupText()
    {	// Create the GLText
        glText = new GLText( mContext.getAssets());

        // Load the font from file (set size + padding), creates the texture
        glText.load( "Roboto-Regular.ttf", 14, 2, 2 );  // Create Font (Height: 14 Pixels / X+Y Padding 2 Pixels)

        // enable alpha blending
        GLES20.glEnable( GLES20.GL_BLEND );
        // ONE with ONE_MINUS_SRC_ALPHA is the premultiplied-alpha blend.
        GLES20.glBlendFunc( GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA );
    }

    public void drawText(float[] mVMatrix, float[] mProjMatrix,float scale,float x, float y,float z,float rotation,String text){
        // Combines projection and view into the shared mMVPMatrix, overwriting whatever it held.
        Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mVMatrix, 0);
        glText.begin(1.0f, 1.0f, 1.0f, 1.0f, mMVPMatrix);
        glText.draw3Dtext(text,x,y,z,0f,rotation,0f,scale);
        glText.end();
    }

    public void drawSystemMessage(float[] mVMatrix, float[] mProjMatrix,float scale,String text){
        Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mVMatrix, 0);
        glText.begin(1.0f, 0f, 0f, 1.0f, mMVPMatrix);
        // Places the text at the camera's X and Z, 4 units up, turned by the negated yaw.
        glText.drawInFront(text,mCamera.mPosX, 4f, mCamera.mPosZ,-mCamera.mYaw,scale);

        glText.end();
    }

    /**
     * Maps window coordinates to world space with a one-eye viewport, using the fixed view and
     * projection built in onSurfaceChanged rather than the camera's. rz is window depth: 0 at the
     * near plane and 1 at the far plane.
     */
    public float[] unproject(float rx, float ry, float rz) {
        float[] xyzw = new float[]{0.0f, 0.0f, 0.0f, 0.0f};
        int[] viewport = new int[]{0, 0, mHalfWidth, mHeight};
        GLU.gluUnProject(
                rx, ry, rz,
                mViewMatrix, 0,
                mProjectionMatrix, 0, viewport, 0,
                xyzw, 0
        );
        // Dividing by w leaves homogeneous space; a w of 0 gives infinite or NaN components.
        xyzw[0] /= xyzw[3];
        xyzw[1] /= xyzw[3];
        xyzw[2] /= xyzw[3];
        xyzw[3] = 1.0f;
        return xyzw;
    }


    public int round(double x, int y){
        // Rounds x to the nearest multiple of y: x 17 and y 5 give round(3.4) = 3, times 5 = 15. A
        // y of 0 always yields 0.
        return (int)(Math.round(x/y) * y);
    }


}
