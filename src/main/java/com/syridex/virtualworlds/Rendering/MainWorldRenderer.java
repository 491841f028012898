/*
 * Renders the main world each frame and keeps a placement marker on the floor spot the viewer
 * looks at. When the GL surface is created, it builds the floor, marker cube and skybox, moves the
 * camera to the activity's player and starts position updates. Each frame then casts a gaze ray to
 * pick a player, zone or floor spot, moves the player, and draws the scene once, or once per eye
 * in VR mode. Zones and players come from the owning MainWorldActivity's lists and get their GL
 * objects lazily while drawing. selectedZone is shared between picking and drawing, and decides
 * whether the marker shows.
 */
package com.syridex.virtualworlds.Rendering;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.syridex.virtualworlds.Base.BaseRenderer;
import com.syridex.virtualworlds.Constants;
import com.syridex.virtualworlds.Base.SharedPrefs;
import com.syridex.virtualworlds.Base.SystemMessage;
import com.syridex.virtualworlds.Rendering.Objects.Cube;
import com.syridex.virtualworlds.Rendering.Objects.Floor;
import com.syridex.virtualworlds.Rendering.Objects.PlayerEntity3d;
import com.syridex.virtualworlds.Rendering.Objects.ZoneEntity3d;
import com.syridex.virtualworlds.Rendering.Objects.skybox.Skybox;
import com.syridex.virtualworlds.Utils.OpenGl.Vector3;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MainWorldRenderer extends BaseRenderer {


/**
 * Zone the last gaze ray landed on. It is cleared when the ray lands on the floor instead, and
 * while it is set the floor marker is not drawn.
 */
protected ZoneEntity3d selectedZone;
protected MainWorldActivity mainWorldActivity;
/**
 * Marker cube that is moved to the floor spot hit by the gaze ray; it is flattened to 0.5 on y and
 * scaled to MAIN_WORLD_PLACEMARKER on x and z.
 */
protected Cube indicator;

    private Floor floor;
    private Skybox skybox;
    private SystemMessage systemMessage;

    public MainWorldRenderer(Context context) {
        super(context);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        floor = Floor.makeMainFloor(mContext, this);
        indicator = Cube.makeSimpleCube(mContext, this);
        indicator.scale = new Vector3(Constants.MAIN_WORLD_PLACEMARKER, 0.5f, Constants.MAIN_WORLD_PLACEMARKER);
        indicator.wireUpShader();
        skybox = Skybox.makeSkybox(mContext, this);
        setupText();


        // The renderer's context must be a MainWorldActivity, or this cast throws
        // ClassCastException; the player, zone lists and help state all come from it.
        mainWorldActivity = (MainWorldActivity) mContext;
        // put the player in the correct position
        if (mainWorldActivity.playerEntity != null) {
            // The camera starts at the player's stored position, and position updates begin only
            // when a player exists.
            mCamera.mPosX = mainWorldActivity.playerEntity.x;
            mCamera.mPosY = mainWorldActivity.playerEntity.y;
            mCamera.mPosZ = mainWorldActivity.playerEntity.z;
            mainWorldActivity.startUpdatingPosition();
        }
        if (!mainWorldActivity.showHelp) {
            // Setting showHelp first makes the welcome text appear only once per activity. Its
            // length of 20 is a frame count, lowered by one in each onDrawFrame, so the message is
            // drawn for 20 frames.
            mainWorldActivity.showHelp = true;
            systemMessage = new SystemMessage("Welcome to Virtual Worlds", 20);
            SharedPrefs.showHelp1(mainWorldActivity.application);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        super.onDrawFrame(gl10);

        // Picking runs before movement and drawing, so the highlight and marker drawn this frame
        // follow the current gaze.
        checkTouch(mHalfWidth / 2, screenHeight / 2);

        movePlayer();
        updateScene();
        renderFrame();
        if (systemMessage != null && systemMessage.length > 0) {
            systemMessage.length--;
        }
    }

    @Override
    protected float didCollide(float x, float y, float z) {
        super.didCollide(x, y, z);

        // Only x and z are bounded. With a world size of 50, x = 51 or z = -51 returns -1, while
        // any y inside that square returns 0.
        float border = Constants.MAIN_WORLD_SIZE;
        if (x > border || x < -border) {
            return -1;
        }
        if (z > border || z < -border) {
            return -1;
        }
        return 0;
    }

    private void updateScene() {
    }

    private void renderZones(float[] VMatrix, float[] PMatrix) {
        for (ZoneEntity3d zone : mainWorldActivity.zones) {
            // A zone gets its cube the first time it is drawn, here on the render thread; later
            // frames reuse it.
            if (zone.cube == null) {
                zone.createZone(mContext, this);
            }
            zone.render(VMatrix, PMatrix);
        }
    }

    private void renderPlayers(float[] VMatrix, float[] PMatrix) {
        for (PlayerEntity3d player : mainWorldActivity.players) {
            if (player.cube == null) {
                player.createPlayer(mContext, this);
            }
            // Position and yaw are copied from the player fields every frame, so changes made to
            // the entity show up on the next draw.
            player.cube.position = new Vector3(player.x, player.y, player.z);
            player.cube.rotation = new Vector3(0, player.rotation, 0);
            player.render(VMatrix, PMatrix, this);
        }
    }

    private void renderFrame() {
        // Without VR the scene is drawn once, into the viewport from x 0 to mHalfWidth, with the
        // left-eye view.
        if (vrModeDisabled) {
            // draw half screen


            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glViewport(0, 0, mHalfWidth, mHeight);
            drawScene(mCamera.mVMatrixLeft, mCamera.mProjMatrix);

        } else {
            // Render left eye viewport.

            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            // The buffers are cleared once, before both eyes, because glClear ignores the
            // viewport; clearing again before the right eye would wipe the left eye's image.
            GLES20.glViewport(0, 0, mHalfWidth, mHeight);
            drawScene(mCamera.mVMatrixLeft, mCamera.mProjMatrix);


            // Render right eye viewport.
            // Note that the Viewport do not need to be reset before each draw command, they are persistent.
            GLES20.glViewport(mHalfWidth, 0, mHalfWidth, mHeight);
            drawScene(mCamera.mVMatrixRight, mCamera.mProjMatrix);
        }

    }

    protected void drawScene(float[] VMatrix, float[] PMatrix) {
        // -- skybox
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        // Sky and floor go down first with depth testing off, which also leaves the depth buffer
        // unwritten, so they never hide the zones and players drawn after them.
        skybox.drawSky(PMatrix);
        floor.draw(VMatrix, PMatrix);
        GLES20.glCullFace(GLES20.GL_BACK);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        // The marker shows only when no zone is selected, and is drawn with additive blending so
        // it brightens the floor under it.
        if (selectedZone == null) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
            indicator.draw(VMatrix, PMatrix, false);
        }

        renderZones(VMatrix, PMatrix);
        renderPlayers(VMatrix, PMatrix);

        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Standard alpha blending is set for the message text drawn over the scene.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        if (systemMessage != null && systemMessage.length > 0) {
            drawSystemMessage(VMatrix, PMatrix, 0.35f, systemMessage.message);
        }


        // After a frame these hold the matrices of the last eye drawn: the right eye in VR mode,
        // the left otherwise.
        mViewMatrix = VMatrix;
        mProjectionMatrix = PMatrix;
    }

    // Casts a ray through the given screen point and highlights the first player, zone or floor spot it hits.
    public void checkTouch(float x, float y) {

        // Screen y is flipped because GL window coordinates start at the bottom; depths -1 and 1
        // give the ray's near and far ends.
        float[] nearPoint = unproject(x, mHeight - y, -1.0f);
        float[] farPoint = unproject(x, mHeight - y, 1.0f);

        // split the ray into 1000 steps
        float steps = 1000f;
        // Each step is a thousandth of the ray. With near z 0 and far z -100, zDif is -0.1 per
        // step.
        float xDif = (farPoint[0] - nearPoint[0]) / steps;
        float yDif = (farPoint[1] - nearPoint[1]) / steps;
        float zDif = (farPoint[2] - nearPoint[2]) / steps;

        // The previously selected zone is reset to blue before picking, so a ray that hits nothing
        // leaves it unhighlighted.
        if (selectedZone != null && selectedZone.cube != null) {
            selectedZone.selected = false;
            selectedZone.cube.colour = new float[]{.0f, .0f, 1.0f, 1.0f};
        }

        // Players are tested only over the first 100 steps, a tenth of the ray, against a box 2
        // units wide on each axis around them. They win over zones because they are tried first.
        for (int a = 0; a < steps / 10; a++) {

            for (PlayerEntity3d player : mainWorldActivity.players) {

                if (nearPoint[0] + (a * xDif) > player.x - 1 & nearPoint[0] + (a * xDif) < player.x + 1) {
                    if (nearPoint[1] + (a * yDif) > player.y - 1 & nearPoint[1] + (a * yDif) < player.y + 1) {
                        if (nearPoint[2] + (a * zDif) > player.z - 1 & nearPoint[2] + (a * zDif) < player.z + 1) {

                            if (player.cube != null) {
                                player.cube.colour = new float[]{.0f, .0f, 1.0f, 1.0f};
                            }
                            return;
                        }
                    }
                }

            }

        }

        // check zones
        for (int a = 0; a < steps / 5; a++) {

            for (ZoneEntity3d zone : mainWorldActivity.zones) {

                // Zones are tested over the first 200 steps, a fifth of the ray, in a box 12.5
                // wide on x and z that runs from 0.5 below to 5 above the zone's y.
                if (nearPoint[0] + (a * xDif) > zone.x - 6.25f & nearPoint[0] + (a * xDif) < zone.x + 6.25f) {
                    if (nearPoint[1] + (a * yDif) > zone.y - .5 & nearPoint[1] + (a * yDif) < zone.y + 5) {
                        if (nearPoint[2] + (a * zDif) > zone.z - 6.25f & nearPoint[2] + (a * zDif) < zone.z + 6.25f) {
                            Log.i("Hit cube", "Touch HIT cube " + zone.zoneId);

                            selectedZone = zone;
                            selectedZone.selected = true;
                            if (selectedZone.cube != null) {
                                selectedZone.cube.colour = new float[]{.0f, 1.0f, 1.0f, 1.0f};
                            }
                            return;
                        }
                    }
                }

            }

        }
        // check floor
        for (int a = 0; a < steps / 10; a++) {

            // The floor is tested over the first 100 steps, inside its position plus or minus its
            // scale. The hit point's x and z go through round with 24 and then become the marker
            // position at y 0.
            if (nearPoint[0] + (a * xDif) > floor.position.x - floor.scale.x & nearPoint[0] + (a * xDif) < floor.position.x + floor.scale.x) {
                if (nearPoint[1] + (a * yDif) > floor.position.y - floor.scale.y & nearPoint[1] + (a * yDif) < floor.position.y + floor.scale.y) {
                    if (nearPoint[2] + (a * zDif) > floor.position.z - floor.scale.z & nearPoint[2] + (a * zDif) < floor.position.z + floor.scale.z) {
                        float x1 = nearPoint[0] + (a * xDif);
                        float z1 = nearPoint[2] + (a * zDif);

                        x1 = (round(x1, 24));
                        z1 = (round(z1, 24));

                        // Clearing the selection lets drawScene show the marker at the new spot.
                        selectedZone = null;

                        indicator.position = new Vector3(x1, 0, z1);

                        return;
                    }
                }
            }

        }
    }

}
