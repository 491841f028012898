package com.syridex.virtualworlds.Rendering;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.syridex.virtualworlds.Base.BaseRenderer;
import com.syridex.virtualworlds.Base.SharedPrefs;
import com.syridex.virtualworlds.Constants;
import com.syridex.virtualworlds.Database.CubeEntity;
import com.syridex.virtualworlds.Database.DatabaseHandler;
import com.syridex.virtualworlds.R;
import com.syridex.virtualworlds.Rendering.Objects.Cube;
import com.syridex.virtualworlds.Rendering.Objects.CubeVBOVBA;
import com.syridex.virtualworlds.Rendering.Objects.Floor;
import com.syridex.virtualworlds.Rendering.Objects.PlayerEntity3d;
import com.syridex.virtualworlds.Rendering.Objects.skybox.Skybox;
import com.syridex.virtualworlds.Utils.OpenGl.Vector3;
import com.google.vrtoolkit.cardboard.sensors.HeadTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class YourWorldRenderer extends BaseRenderer {

    private Floor floor;
    private Cube indicator;

    private Skybox skybox;
    private CubeVBOVBA mCubes;

    public List<CubeEntity> objectList;
    public List<CubeEntity> objectListTemp;

    public boolean updateObjects = false;
    protected boolean cubeAdded = false;


    public int textureIndex;
    public int textureCount;
    protected YourWorldActivity yourWorldActivity;

    public DatabaseHandler db;



    public YourWorldRenderer(final Context c) {
        super(c);
    }


    @Override
    public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {

        super.onSurfaceCreated(glUnused, config);

        floor = Floor.makeYourFloor(mContext, this);

        textureIndex = 0;
        textureCount = Constants.TEXTURE_COUNT;

        //Indicator cube
        indicator = Cube.makeIndicator(mContext, this);
        indicator.wireUpShader();
        indicator.changeTexture(textureIndex);

        skybox = Skybox.makeSkybox(mContext, this);

        setupText();

        setupCubes();

        // mContext must be a YourWorldActivity, or this cast throws ClassCastException.
        yourWorldActivity = (YourWorldActivity) mContext;

        if(yourWorldActivity.playerEntity != null){
            yourWorldActivity.startUpdatingPosition();
        }

        SharedPrefs.showHelp2(yourWorldActivity.application);
    }

    //always reloads all objects even if only one has changed.. Very inefficient
    public void populateCubes(){
        if(objectList != null){
            mCubes.generateBuffer(objectList);
        }

    }

    private void setupCubes() {
        mCubes = new CubeVBOVBA();
        mCubes.mActivityContext = mContext;
        mCubes.mRenderer = this;

        mCubes.loadShaders(R.raw.texture_vertex_shader, R.raw.texture_fragment_shader);
        mCubes.loadTexture(R.drawable.texturemap);
        mCubes.position = new Vector3(0,0,0);

        mCubes.colour = new float[] {1.0f, 1.0f, 1.0f, 1.0f};
        mCubes.wireUpShader();
    }


    @Override
    public void setHeadTracker(HeadTracker ht) {
        mHeadTracker = ht;
    }


    @Override
    public void onDrawFrame(GL10 gl) {

        super.onDrawFrame(gl);

        // The pick ray always goes through the centre of the left half of the screen, and it is
        // cast before the player moves this frame.
        checkTouch(mHalfWidth /2, screenHeight /2);

        movePlayer();

        updateScene();

        renderFrame();
    }

    @Override
    protected float didCollide(float xPos, float yPos, float zPos) {
        float groundLevel = 0;
        super.didCollide(xPos, yPos, zPos);

        // Outside the plus or minus 100 square in x and z, no cube is checked and -1 is returned.
        if(xPos > Constants.YOUR_WORLD_SIZE || xPos < -Constants.YOUR_WORLD_SIZE
                || zPos > Constants.YOUR_WORLD_SIZE || zPos < -Constants.YOUR_WORLD_SIZE){
            return -1;
        }

        if(objectList != null) {
            // The cubes are taken from the lowest up, so the window climbs a stack whatever the
            // list's order.
            List<CubeEntity> bottomUp = new ArrayList<>(objectList);
            Collections.sort(bottomUp, new Comparator<CubeEntity>() {
                @Override
                public int compare(CubeEntity a, CubeEntity b) {
                    return Float.compare(a.y, b.y);
                }
            });
            for (CubeEntity cube : bottomUp) {
                // Each cube spans 2 units per axis, its centre plus or minus 1, which matches the
                // 2-unit offsets used to place the indicator.
                if (xPos > cube.x - 1         //player is to the right of the object
                        && xPos < cube.x + 1      //player is to the left of the object
                        && zPos > cube.z - 1      //player is in front of the object
                        && zPos  < cube.z + 1) {  //player is behind the object
                    //here the object should be in our path.
                    float personHeight = 6;
                        // Only cube tops above the current groundLevel and less than personHeight
                        // above it are kept. The window rises as groundLevel rises: tops 4 and 9
                        // give 9, tops 2 and 9 give 2.
                        if (cube.y + 1 > groundLevel && cube.y + 1 < groundLevel + personHeight) { //this is the highest point of the stack.. and is within our bounds
                            //player needs to be on top of this cube
                            groundLevel = cube.y + 1;
                        }

                }
            }
        }

        // A top more than 2 units above yPos yields -1 instead of a ground level. For example, a
        // cube at y 3 has its top at 4, which gives -1 for yPos 1 and 4 for yPos 2.
        return  groundLevel > yPos + 2 ? -1 : groundLevel;
    }

    private void updateScene() {
        //do updates here 1. check to see if any objects need to be updated
        if(updateObjects && objectListTemp != null){
            // This runs before the buffer rebuild below, so the rebuilt buffer reflects the new
            // list.
            objectList = new ArrayList<>(objectListTemp);
            objectListTemp = null;
            updateObjects = false;
            // A new list always gets a new buffer, even if cubeAdded was taken before the swap.
            cubeAdded = true;
        }

        if(cubeAdded){
            // The old buffer is released before populateCubes generates a new one from objectList.
            mCubes.release();
            populateCubes();
            cubeAdded = false;
        }



    }

    private void renderFrame() {

        // Clear the screen.
        if(vrModeDisabled) {
            //no need for left & right, just show the one.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            GLES20.glViewport(0, 0, mHalfWidth, mHeight);
            drawScene(mCamera.mVMatrixLeft, mCamera.mProjMatrix);

        }else {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            GLES20.glViewport(0, 0, mHalfWidth, mHeight);
            drawScene(mCamera.mVMatrixLeft, mCamera.mProjMatrix);

            // Draw the eye views
            GLES20.glViewport(mHalfWidth, 0, mHalfWidth, mHeight);
            drawScene(mCamera.mVMatrixRight, mCamera.mProjMatrix);
        }
    }

    protected void drawScene(float[]V, float[]P) {
        // Skybox and floor are drawn with depth test and culling off so they act as background;
        // depth testing is turned on again for the cubes.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_CULL_FACE);

        skybox.drawSky(P);


        floor.draw(V, P);

        GLES20.glEnable(GLES20.GL_DEPTH_TEST);

        //cull face
        GLES20.glCullFace(GLES20.GL_BACK);
        GLES20.glEnable(GLES20.GL_CULL_FACE);

        if(objectList != null) {

            GLES20.glEnable (GLES20.GL_BLEND);
            GLES20.glBlendFunc (GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

            // The instance count is objectList.size(), so the buffer must have been generated from
            // this same list; cubeAdded forces that rebuild.
            mCubes.render(V, P, objectList.size());
        }


        GLES20.glDisable ( GLES20.GL_BLEND ) ;

        if(yourWorldActivity.editmode) {
            if(yourWorldActivity.deleteMode){
                GLES20.glEnable (GLES20.GL_BLEND);
                // The delete indicator uses additive blending, while placement uses alpha
                // blending.
                GLES20.glBlendFunc (GLES20.GL_ONE, GLES20.GL_ONE );
                indicator.draw(V, P, false);

                GLES20.glDisable ( GLES20.GL_BLEND ) ;
            }else {
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

                indicator.draw(V, P, true);
            }

        }

        // In VR mode these end up holding the right eye's matrices, since that eye is drawn last.
        mViewMatrix = V; // save the View matrix temporarily
        mProjectionMatrix = P; //save the projection matrix temporarily



    }

    /**
     * y is flipped because GL window coordinates grow upward; depth -1 and 1 give the near and far
     * ends of the pick ray.
     */
    public void checkTouch(float x, float y){

        //collision test
        float[] near = unproject(x, mHeight -y, -1);
        float[] far = unproject(x, mHeight -y, 1);

        // Each step is 1/1000 of the near-far span, so 100 steps cover the first tenth of the ray
        // and 200 steps cover the first fifth.
        float xDif = (far[0]-near[0])/1000;
        float yDif = (far[1]-near[1])/1000;
        float zDif = (far[2]-near[2])/1000;

        float cubeSize = 1f;
        //step along the ray and test it against the other players first
        for (int i = 0; i < 100; i++) {
            // Other players are tested first, in a 2-unit box. The first hit marks that player's
            // cube blue and ends the check without moving the indicator.
            for (PlayerEntity3d player : yourWorldActivity.players) {
                if (near[0] + (i * xDif) > player.x - 1
                        && near[0] + (i * xDif) < player.x + 1
                        && near[1] + (i * yDif) > player.y - 1
                        && near[1] + (i * yDif) < player.y + 1
                        && near[2] + (i * zDif) > player.z - 1
                        && near[2] + (i * zDif) < player.z + 1) {
                    if(player.cube != null) {
                        player.cube.colour = new float[]{0.0f, 0.0f, 1.0f, 1.0f};
                    }


                    return;
                }
            }
        }


        // Cubes are tested only when no player was hit, and the first step that enters any cube
        // wins.
        if(objectList != null) {
            for (int i = 0; i < 200; i++) {
                //loop through all bound boxes (for small objects it will need to be an actual collision test too)
                for (CubeEntity bBox : objectList) {
                    //below does the collision test
                    if (near[0] + (i * xDif) > bBox.x - cubeSize
                            && near[0] + (i * xDif) < bBox.x + cubeSize
                            && near[1] + (i * yDif) > bBox.y - cubeSize
                            && near[1] + (i * yDif) < bBox.y + cubeSize
                            && near[2] + (i * zDif) > bBox.z - cubeSize
                            && near[2] + (i * zDif) < bBox.z + cubeSize) {
                        // The point one step back lies outside the hit cube, so the face it is
                        // beyond picks the neighbouring cell 2 units away. If it is beyond none of
                        // them, as can happen at i 0, the indicator keeps its old position.
                        float x1 = near[0] + ((i-1) * xDif);
                        float y1 = near[1] + ((i-1) * yDif);
                        float z1 = near[2] + ((i-1) * zDif);

                        // In delete mode the indicator takes the hit cube's exact coordinates,
                        // which removeObject then matches by equality.
                        if(yourWorldActivity.deleteMode){
                            indicator.position = new Vector3(bBox.x, bBox.y, bBox.z);
                            indicator.colour = new float[] {1.0f, 0.0f, 0.0f, 0.5f};
                        }else
                        if(y1 > bBox.y + cubeSize){
                            indicator.position = new Vector3(bBox.x, bBox.y + 2, bBox.z);
                        }else if(y1 < bBox.y - cubeSize){
                            indicator.position = new Vector3(bBox.x, bBox.y -2, bBox.z);
                        }else if(x1 > bBox.x + cubeSize){
                            indicator.position = new Vector3(bBox.x + 2, bBox.y, bBox.z);
                        }else if(x1 < bBox.x - cubeSize){
                            indicator.position = new Vector3(bBox.x - 2, bBox.y, bBox.z);
                        }else if(z1 > bBox.z + cubeSize){
                            indicator.position = new Vector3(bBox.x , bBox.y, bBox.z+2);
                        }else if(z1 < bBox.z - cubeSize){
                            indicator.position = new Vector3(bBox.x , bBox.y, bBox.z-2);
                        }

                        if(!yourWorldActivity.deleteMode) {
                            indicator.colour = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
                        }


                        return;
                    }
                }
            }
        }
        //nothing else hit, so test the ray against the floor
        for(int i = 0; i < 100; i ++) {
            // Reached only when nothing else was hit; the floor box is position plus or minus
            // scale on each axis.
            if (near[0] + (i*xDif) > floor.position.x - floor.scale.x
                    && near[0] + (i*xDif) < floor.position.x + floor.scale.x
                    && near[1] + (i*yDif) > floor.position.y - floor.scale.y
                    && near[1] + (i*yDif) < floor.position.y + floor.scale.y
                    && near[2] + (i*zDif) > floor.position.z - floor.scale.z
                    && near[2] + (i*zDif) < floor.position.z + floor.scale.z){

                float x1 = near[0] + (i*xDif);
                // The indicator sits at height 0 on the floor.
                float z1 = near[2] + (i*zDif);
                x1 = round(x1,2);
                z1 = round(z1, 2);
                if(yourWorldActivity.deleteMode){
                    indicator.colour = new float[]{1.0f, 0.0f, 0.0f, 0.5f};
                }else{
                    indicator.colour = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
                }

                indicator.position = new Vector3(x1, 0, z1);
                return;
            }
        }


    }



    protected void removeObject(){

        objectListTemp = new ArrayList<>(objectList);
        //here, i need to work out what object i collided with.
        // need to just remove if from the array
        int index = 0;
        // Exact float comparison finds a cube only when the indicator position was copied from it.
        // objectList must be non-null here.
        for(CubeEntity bBox : objectListTemp){
            //below does the collision test
            if(indicator.position.x == bBox.x
                    && indicator.position.y == bBox.y
                    && indicator.position.z == bBox.z){
                Log.d("TAG", "Deleted something");
                objectListTemp.remove(index);
                updateObjects = true;
                cubeAdded = true;
                // Returning right after remove keeps the for-each iterator from advancing over the
                // modified list.
                return;
            }
            index ++;
        }
    }

    protected void placeObject(){
        // Uses the indicator's current position and textureIndex; playerEntity and zoneEntity must
        // be non-null.
        CubeEntity cubeEntity = new CubeEntity(0, yourWorldActivity.playerEntity.userId, indicator.position.x, indicator.position.y, indicator.position.z,textureIndex, "colour", yourWorldActivity.zoneEntity.zoneId);
        if(objectList == null){
            objectList = new ArrayList<>();
        }

        //don't update objects here directly since it isn't thread safe, updateScene applies the change
        objectListTemp = new ArrayList<>(objectList);
        // The flags hand this copy to updateScene, which swaps it into objectList on a later frame
        // and rebuilds the cube buffer.
        objectListTemp.add(cubeEntity);
        updateObjects = true;
        cubeAdded = true;

    }


    protected void updateTexture(){
        indicator.changeTexture(textureIndex);
    }

    public void createCubeList(){
        db = new DatabaseHandler(mContext.getApplicationContext());
        // This replaces objectList with the stored cubes, which are drawn only after
        // generateBuffer runs on this list.
        objectList = db.getAllCube();
    }

}
