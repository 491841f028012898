/*
 * Compiles one shader program from two raw resources, caches each source text in a static map by
 * resource id, and logs failures instead of throwing. After construction, wireUp must run to fetch
 * the uniform and attribute handles. draw then sets the matrix, colour and texture, and feeds
 * interleaved vertices either from a bound buffer object or from a client-side FloatBuffer. The
 * static loadTexture methods create textures that draw accepts, with 0 meaning no texture.
 */
package com.syridex.virtualworlds.Utils.OpenGl;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * The texture shader pair shared by cubes, floor, sky and text: compiling it, finding its handles,
 * loading textures and drawing triangles of interleaved x, y, z, u, v. Shader sources are kept
 * once read, so GLText, which has no Resources, reuses those the scene loaded first.
 */
public class GlProgram {
    private static final String TAG = "GlProgram";
    /**
     * Each vertex is five floats of 4 bytes: x, y, z at byte 0 and u, v at byte 12.
     */
    private static final int STRIDE = 5 * 4;
    /**
     * The map is shared by every program and guarded by the synchronized source method.
     */
    private static final Map<Integer, String> sSources = new HashMap<>();

    private final int mProgram;
    private int mMVPHandle;
    private int mColourHandle;
    private int mTexturedHandle;
    private int mTextureHandle;
    private int mPositionHandle;
    private int mUVHandle;

    /**
     * Compiles and links the two raw shaders. Errors are logged, not thrown.
     */
    public GlProgram(Resources res, int vertexId, int fragmentId) {
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, compile(GLES20.GL_VERTEX_SHADER, source(res, vertexId)));
        GLES20.glAttachShader(mProgram, compile(GLES20.GL_FRAGMENT_SHADER, source(res, fragmentId)));
        GLES20.glLinkProgram(mProgram);
        int[] status = new int[1];
        GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "Link failed: " + GLES20.glGetProgramInfoLog(mProgram));
        }
    }

    /**
     * Looks up the attribute and uniform handles.
     */
    public void wireUp() {
        // Until this runs every handle is 0, so draw would aim all uniforms and attributes at
        // location 0.
        mMVPHandle = GLES20.glGetUniformLocation(mProgram, "u_MVPMatrix");
        mColourHandle = GLES20.glGetUniformLocation(mProgram, "u_Colour");
        mTexturedHandle = GLES20.glGetUniformLocation(mProgram, "u_Textured");
        mTextureHandle = GLES20.glGetUniformLocation(mProgram, "u_Texture");
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "a_Position");
        mUVHandle = GLES20.glGetAttribLocation(mProgram, "a_TexCoordinate");
    }

    /**
     * Draws count vertices as triangles, from the buffer object vbo when it is not 0, otherwise
     * from vertices. A texture of 0 draws the plain colour.
     */
    public void draw(float[] mvp, float[] colour, int texture, int vbo, FloatBuffer vertices, int count) {
        GLES20.glUseProgram(mProgram);
        GLES20.glUniformMatrix4fv(mMVPHandle, 1, false, mvp, 0);
        GLES20.glUniform4fv(mColourHandle, 1, colour, 0);
        // u_Textured is 1 for any nonzero texture and 0 otherwise; texture unit 0 is the only unit
        // used.
        GLES20.glUniform1f(mTexturedHandle, texture != 0 ? 1f : 0f);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(mTextureHandle, 0);

        // Binding vbo, or 0, before setting the pointers decides whether their last argument is
        // read as a byte offset into the buffer object or as client memory.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo);
        if (vbo != 0) {
            GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, STRIDE, 0);
            GLES20.glVertexAttribPointer(mUVHandle, 2, GLES20.GL_FLOAT, false, STRIDE, 12);
        } else {
            vertices.position(0);
            GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, STRIDE, vertices);
            // The pointer call reads the buffer's current position, so moving to float 3 starts
            // the u, v data 12 bytes in.
            vertices.position(3);
            GLES20.glVertexAttribPointer(mUVHandle, 2, GLES20.GL_FLOAT, false, STRIDE, vertices);
        }
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glEnableVertexAttribArray(mUVHandle);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, count);
        // Leaving no array buffer bound means other GL code that draws from client memory is not
        // read against this buffer.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /**
     * Uploads a bitmap as a texture, with NEAREST or LINEAR filtering, and returns its id.
     */
    public static int loadTexture(Bitmap bitmap, int filter) {
        int[] id = new int[1];
        GLES20.glGenTextures(1, id, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id[0]);
        // Without mipmaps the min filter must be NEAREST or LINEAR, or the texture is incomplete.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);
        // Clamping, with no mipmaps, also lets GLES 2 sample textures whose sides are not powers
        // of two.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // GL keeps its own copy of the pixels, so callers may recycle the bitmap afterwards.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return id[0];
    }

    /**
     * Decodes a drawable unscaled and uploads it. Returns 0 when it cannot be decoded.
     */
    public static int loadTexture(Resources res, int drawableId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Without this the drawable would be scaled to the screen density, moving the tile edges
        // that putCube computes.
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(res, drawableId, options);
        if (bitmap == null) {
            Log.e(TAG, "Cannot decode texture " + drawableId);
            return 0;
        }
        int id = loadTexture(bitmap, GLES20.GL_NEAREST);
        bitmap.recycle();
        return id;
    }

    /**
     * Returns the cached text when there is one; with no cache entry and no Resources, as for
     * GLText, it logs and returns no source.
     */
    private static synchronized String source(Resources res, int rawId) {
        String text = sSources.get(rawId);
        if (text == null && res != null) {
            try (InputStream in = res.openRawResource(rawId)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                text = out.toString("UTF-8");
                // Only text that was read successfully is cached, so a failed read is tried again
                // next time.
                sSources.put(rawId, text);
            } catch (IOException | Resources.NotFoundException e) {
                Log.e(TAG, "Cannot read shader " + rawId, e);
            }
        }
        if (text == null) {
            Log.e(TAG, "No source for shader " + rawId);
            return "";
        }
        return text;
    }

    private static int compile(int type, String code) {
        // A failed compile is logged and the shader id is still returned, so linking goes ahead
        // and reports through its own log.
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, code);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "Compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
