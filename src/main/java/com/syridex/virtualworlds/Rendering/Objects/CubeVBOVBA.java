/*
 * Packs a list of cubes into one GL buffer object and draws all of them, or a leading part of
 * them, in one call. Callers set mActivityContext, then call loadShaders, loadTexture and
 * wireUpShader, then generateBuffer on the GL thread. position and colour must be set before
 * render, which offsets the whole set. release drops the buffer, so render draws nothing until the
 * next generateBuffer.
 */
package com.syridex.virtualworlds.Rendering.Objects;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.syridex.virtualworlds.Base.BaseRenderer;
import com.syridex.virtualworlds.Database.CubeEntity;
import com.syridex.virtualworlds.Utils.OpenGl.GlProgram;
import com.syridex.virtualworlds.Utils.OpenGl.Vector3;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

/**
 * All the placed cubes of a zone in one vertex buffer object, drawn with one call. Each cube spans
 * ±1 around its x, y, z and shows its texture's tile.
 */
public class CubeVBOVBA {
    public Context mActivityContext;
    public BaseRenderer mRenderer;
    public Vector3 position;
    public float[] colour;

    private GlProgram mProgram;
    private int mTexture;
    private int mBuffer;
    private FloatBuffer mVertices;
    private int mCubeCount;
    private final float[] mModel = new float[16];
    private final float[] mMVP = new float[16];

    public void loadShaders(int vertexRawId, int fragmentRawId) {
        mProgram = new GlProgram(mActivityContext.getResources(), vertexRawId, fragmentRawId);
    }

    public void loadTexture(int drawableId) {
        mTexture = GlProgram.loadTexture(mActivityContext.getResources(), drawableId);
    }

    public void wireUpShader() {
        mProgram.wireUp();
    }

    /**
     * Builds the vertices of every cube and uploads them as one buffer object.
     */
    public void generateBuffer(List<CubeEntity> cubes) {
        // Each cube takes 36 vertices of 20 bytes, so 100 cubes need 72000 bytes; an empty list
        // gives an empty buffer and a count of 0.
        mVertices = ByteBuffer.allocateDirect(cubes.size() * Cube.VERTICES * 5 * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        for (CubeEntity cube : cubes) {
            // Half size 1 makes every cube span ±1 around its stored position; cubes are written
            // in list order, so render's count picks the first cubes of the list.
            Cube.putCube(mVertices, cube.x, cube.y, cube.z, 1f, cube.texture);
        }
        // Rewinding lets glBufferData read from the start.
        mVertices.position(0);
        int[] id = new int[1];
        GLES20.glGenBuffers(1, id, 0);
        mBuffer = id[0];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBuffer);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mVertices.capacity() * 4, mVertices, GLES20.GL_STATIC_DRAW);
        // Unbinding keeps later client-side draws from being read as offsets into this buffer.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        mCubeCount = cubes.size();
    }

    /**
     * Frees the buffer object; nothing is drawn until the next generateBuffer.
     */
    public void release() {
        if (mBuffer != 0) {
            GLES20.glDeleteBuffers(1, new int[]{mBuffer}, 0);
        }
        mBuffer = 0;
        mVertices = null;
        mCubeCount = 0;
    }

    /**
     * Draws the first count cubes of the buffer, at most as many as it holds.
     */
    public void render(float[] V, float[] P, int count) {
        // For example, a count of 5 with 3 cubes draws 3 cubes, which is 108 vertices; after
        // release the count is 0, so the null vertices are never used.
        int cubes = Math.min(count, mCubeCount);
        if (cubes <= 0) {
            return;
        }
        Matrix.setIdentityM(mModel, 0);
        Matrix.translateM(mModel, 0, position.x, position.y, position.z);
        Matrix.multiplyMM(mMVP, 0, V, 0, mModel, 0);
        // mModel now holds P * V * M.
        Matrix.multiplyMM(mModel, 0, P, 0, mMVP, 0);
        mProgram.draw(mModel, colour, mTexture, mBuffer, mVertices, cubes * Cube.VERTICES);
    }
}
