/*
 * Builds a cube's 36 textured vertices into a client-side buffer and draws them through its own
 * GlProgram, with a model matrix made from position, rotation and scale. The factories pick
 * colour, size and texture. Callers must call wireUpShader before draw, and changeTexture rewrites
 * the vertices in place. putCube is shared with CubeVBOVBA, which writes many cubes into one
 * buffer.
 */
package com.syridex.virtualworlds.Rendering.Objects;

import android.content.Context;
import android.opengl.Matrix;

import com.syridex.virtualworlds.Base.BaseRenderer;
import com.syridex.virtualworlds.Constants;
import com.syridex.virtualworlds.R;
import com.syridex.virtualworlds.Utils.OpenGl.GlProgram;
import com.syridex.virtualworlds.Utils.OpenGl.Vector3;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A unit cube (±0.5) centred on position, scaled by scale and rotated by rotation (degrees),
 * drawn in a plain colour or with one tile of the texture map.
 */
public class Cube {
    /** Vertices in a cube: 6 faces of 2 triangles. */
    static final int VERTICES = 36;

    public Vector3 position = new Vector3(0, 0, 0);
    public Vector3 scale = new Vector3(1, 1, 1);
    public Vector3 rotation = new Vector3(0, 0, 0);
    public float[] colour = {1f, 1f, 1f, 1f};

    private final BaseRenderer mRenderer;
    private final GlProgram mProgram;
    private final FloatBuffer mVertices;
    private int mTexture;

    private Cube(Context context, BaseRenderer renderer) {
        mRenderer = renderer;
        mProgram = new GlProgram(context.getResources(), R.raw.texture_vertex_shader, R.raw.texture_fragment_shader);
        // 36 vertices of 5 floats (x, y, z, u, v) at 4 bytes each come to 720 bytes.
        mVertices = ByteBuffer.allocateDirect(VERTICES * 5 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // The vertices must exist before draw; plain cubes keep tile 0's UVs, which go unused
        // while their texture is 0.
        changeTexture(0);
    }

    /**
     * A plain cube glowing green, the main world's floor indicator. Call wireUpShader before
     * drawing.
     */
    public static Cube makeSimpleCube(Context context, BaseRenderer renderer) {
        Cube cube = new Cube(context, renderer);
        cube.colour = new float[]{0f, 0.6f, 0f, 1f};
        return cube;
    }

    /**
     * A textured cube spanning ±1, your world's indicator. Call wireUpShader before drawing.
     */
    public static Cube makeIndicator(Context context, BaseRenderer renderer) {
        Cube cube = new Cube(context, renderer);
        cube.scale = new Vector3(2, 2, 2);
        // If the drawable cannot be decoded, mTexture stays 0 and textured draws fall back to the
        // white colour.
        cube.mTexture = GlProgram.loadTexture(context.getResources(), R.drawable.texturemap);
        return cube;
    }

    public void wireUpShader() {
        mProgram.wireUp();
    }

    /**
     * Shows tile index of the texture map, counted along rows from the top left.
     */
    public void changeTexture(int index) {
        // Rewinding first makes putCube overwrite the 180 floats rather than write past the end.
        mVertices.position(0);
        putCube(mVertices, 0, 0, 0, 0.5f, index);
    }

    public void draw(float[] V, float[] P, boolean textured) {
        // The renderer's scratch matrices: the model, then V * M, then P * V * M back in the first.
        float[] model = mRenderer.mModelMatrix;
        float[] mvp = mRenderer.mMVPMatrix;
        // Post-multiplying builds T * Ry * Rx * Rz * S, so each vertex is scaled, rotated about z,
        // then x, then y, and finally moved to position.
        Matrix.setIdentityM(model, 0);
        Matrix.translateM(model, 0, position.x, position.y, position.z);
        Matrix.rotateM(model, 0, rotation.y, 0, 1, 0);
        Matrix.rotateM(model, 0, rotation.x, 1, 0, 0);
        Matrix.rotateM(model, 0, rotation.z, 0, 0, 1);
        Matrix.scaleM(model, 0, scale.x, scale.y, scale.z);
        // multiplyMM must not write into either of its inputs, which is why V * M goes to mvp
        // before the product returns to model.
        Matrix.multiplyMM(mvp, 0, V, 0, model, 0);
        Matrix.multiplyMM(model, 0, P, 0, mvp, 0);
        // A cube with no texture draws its plain colour even when textured is true, because a
        // texture of 0 turns texturing off in GlProgram.draw.
        mProgram.draw(model, colour, textured ? mTexture : 0, 0, mVertices, VERTICES);
    }

    /**
     * Writes the 36 vertices (x, y, z, u, v) of a cube of half size h centred on x, y, z, faces
     * wound counter-clockwise from outside, each face showing the whole of tile index.
     */
    static void putCube(FloatBuffer out, float x, float y, float z, float h, int index) {
        int tiles = Constants.TEXTURE_SIZE;
        // A small inset keeps samples off the neighbouring tiles.
        float inset = 0.002f;
        // For example, with 4 tiles per row, tile 6 sits in column 2, row 1, so u0 is 0.502, v0 is
        // 0.252 and size is 0.246.
        float u0 = (float) (index % tiles) / tiles + inset;
        float v0 = (float) (index / tiles) / tiles + inset;
        float size = 1f / tiles - 2 * inset;
        float[] centre = {x, y, z};
        int[][] front = {{0, 0}, {1, 0}, {1, 1}, {0, 0}, {1, 1}, {0, 1}};
        float[] p = new float[3];
        for (int face = 0; face < 6; face++) {
            // Faces 0 to 2 face +x, +y and +z, and faces 3 to 5 face the negative axes; the two
            // corner coordinates go on the other two axes in turn.
            int axis = face % 3;
            float side = face < 3 ? 1 : -1;
            for (int[] corner : front) {
                // Facing -axis, swapping the two corner coordinates reverses the winding.
                int i = side > 0 ? corner[0] : corner[1];
                int j = side > 0 ? corner[1] : corner[0];
                p[axis] = side * h;
                // A corner coordinate of 0 maps to -h and a coordinate of 1 maps to +h.
                p[(axis + 1) % 3] = (2 * i - 1) * h;
                p[(axis + 2) % 3] = (2 * j - 1) * h;
                out.put(centre[0] + p[0]).put(centre[1] + p[1]).put(centre[2] + p[2]);
                // v uses 1 - j because the bitmap's top row is at v0, so the face's high-j edge
                // takes the tile's top.
                out.put(u0 + i * size).put(v0 + (1 - j) * size);
            }
        }
    }
}
