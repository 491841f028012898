/*
 * Renders each printable ASCII character of a font into one cell of a 16-column bitmap, uploads
 * the bitmap as a texture and keeps each glyph's pixel width. Drawing builds one quad per
 * character in pixels, scales the pixels to world units and centres the line. load passes no
 * Resources, so it must run on the GL thread after the scene has built a GlProgram from the same
 * raw shaders. Each draw then needs begin to have set the colour and matrix.
 */
package com.syridex.virtualworlds.Rendering.Objects.GLText;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.syridex.virtualworlds.R;
import com.syridex.virtualworlds.Utils.OpenGl.GlProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws text in the world from a texture holding the printable ASCII glyphs of a font, one per
 * cell. A line of text is one quad per character, in the x-y plane, centred on x; scale is the
 * line height in world units.
 */
public class GLText {
    private static final int FIRST = 32;
    private static final int COUNT = 95;
    private static final int COLUMNS = 16;
    private static final int ROWS = (COUNT + COLUMNS - 1) / COLUMNS;
    /** How far ahead of the given point drawInFront puts its text. */
    private static final float FRONT_DISTANCE = 10f;

    private final AssetManager mAssets;
    private GlProgram mProgram;
    private int mTexture;
    private int mCellWidth;
    private int mCellHeight;
    private int mPadX;
    private final float[] mWidths = new float[COUNT];
    private final float[] mColour = new float[4];
    private final float[] mVPMatrix = new float[16];
    private final float[] mModel = new float[16];
    private final float[] mMVP = new float[16];
    private FloatBuffer mVertices;

    public GLText(AssetManager assets) {
        mAssets = assets;
    }

    /**
     * Renders the font at size pixels, each glyph padded by padX and padY, into the glyph texture.
     * Falls back to the default typeface when the font asset cannot be read.
     */
    public void load(String font, int size, int padX, int padY) {
        Typeface typeface;
        try {
            typeface = Typeface.createFromAsset(mAssets, font);
        } catch (RuntimeException e) {
            Log.e("GLText", "Cannot load font " + font, e);
            typeface = Typeface.DEFAULT;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(size);
        paint.setColor(Color.WHITE);
        paint.setTypeface(typeface);
        Paint.FontMetrics metrics = paint.getFontMetrics();

        // Starting at 1 keeps the cell width above zero even if every glyph measures nothing.
        float widest = 1;
        for (int i = 0; i < COUNT; i++) {
            mWidths[i] = paint.measureText(String.valueOf((char) (FIRST + i)));
            widest = Math.max(widest, mWidths[i]);
        }
        mPadX = padX;
        // For example, size 32, a widest glyph of 20.3 pixels and padX 2 give cells 25 pixels wide
        // and a texture 400 pixels wide.
        mCellWidth = (int) Math.ceil(widest) + 2 * padX;
        mCellHeight = (int) Math.ceil(Math.max(size, metrics.bottom - metrics.top)) + 2 * padY;

        Bitmap bitmap = Bitmap.createBitmap(COLUMNS * mCellWidth, ROWS * mCellHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < COUNT; i++) {
            float left = (i % COLUMNS) * mCellWidth + padX;
            // metrics.top is negative, so subtracting it puts the baseline one ascent below the
            // cell's top padding.
            float baseline = (i / COLUMNS) * mCellHeight + padY - metrics.top;
            canvas.drawText(String.valueOf((char) (FIRST + i)), left, baseline, paint);
        }
        // The texture's sides need not be powers of two; GlProgram's clamp-to-edge wrapping
        // without mipmaps is what GLES 2 allows for that. Linear filtering smooths the scaled
        // glyphs.
        mTexture = GlProgram.loadTexture(bitmap, GLES20.GL_LINEAR);
        bitmap.recycle();

        mProgram = new GlProgram(null, R.raw.texture_vertex_shader, R.raw.texture_fragment_shader);
        mProgram.wireUp();
    }

    /**
     * Starts drawing text in the given colour with the given projection * view matrix.
     */
    public void begin(float r, float g, float b, float a, float[] vpMatrix) {
        mColour[0] = r;
        mColour[1] = g;
        mColour[2] = b;
        mColour[3] = a;
        // The matrix is copied, so the caller may reuse its array after begin.
        System.arraycopy(vpMatrix, 0, mVPMatrix, 0, 16);
        // Text is a single-sided quad, so it stays readable from behind.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
    }

    /**
     * Only the texture is unbound; culling stays as begin left it.
     */
    public void end() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Draws text centred on x, with its base at y, turned by the angles in degrees.
     */
    public void draw3Dtext(String text, float x, float y, float z, float angleX, float angleY, float angleZ, float scale) {
        Matrix.setIdentityM(mModel, 0);
        Matrix.translateM(mModel, 0, x, y, z);
        Matrix.rotateM(mModel, 0, angleY, 0, 1, 0);
        Matrix.rotateM(mModel, 0, angleX, 1, 0, 0);
        Matrix.rotateM(mModel, 0, angleZ, 0, 0, 1);
        draw(text, scale);
    }

    /**
     * Draws text facing back towards x, y, z, FRONT_DISTANCE ahead of it along the heading angleY
     * (0 looks down -z).
     */
    public void drawInFront(String text, float x, float y, float z, float angleY, float scale) {
        Matrix.setIdentityM(mModel, 0);
        Matrix.translateM(mModel, 0, x, y, z);
        // The heading turns the offset, so with angleY 0 the text lands at z - 10.
        Matrix.rotateM(mModel, 0, angleY, 0, 1, 0);
        Matrix.translateM(mModel, 0, 0, 0, -FRONT_DISTANCE);
        draw(text, scale);
    }

    /**
     * Lays out the glyph quads in pixels, scales them to the line height and draws them with
     * mModel.
     */
    private void draw(String text, float scale) {
        // Before load there is no program and no cell size, so nothing is drawn.
        if (mProgram == null || mCellHeight == 0) {
            return;
        }
        int floats = text.length() * 6 * 5;
        // The buffer only grows: a shorter text reuses it and draws just its own vertex count.
        if (mVertices == null || mVertices.capacity() < floats) {
            mVertices = ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        mVertices.position(0);
        float textureWidth = COLUMNS * mCellWidth;
        float textureHeight = ROWS * mCellHeight;
        float pen = 0;
        int[][] corners = {{0, 0}, {1, 0}, {1, 1}, {0, 0}, {1, 1}, {0, 1}};
        for (int i = 0; i < text.length(); i++) {
            int glyph = text.charAt(i) - FIRST;
            // Characters outside 32 to 126, including any non-ASCII ones, are drawn as a question
            // mark.
            if (glyph < 0 || glyph >= COUNT) {
                glyph = '?' - FIRST;
            }
            float width = mWidths[glyph];
            // The u start skips the left padding, so the quad samples the glyph's measured width
            // from the point where it was drawn.
            float u0 = ((glyph % COLUMNS) * mCellWidth + mPadX) / textureWidth;
            float v0 = (glyph / COLUMNS) * mCellHeight / textureHeight;
            for (int[] c : corners) {
                mVertices.put(pen + c[0] * width).put(c[1] * mCellHeight).put(0);
                // The top of the quad, where c[1] is 1, takes the cell's top row at v0; the bottom
                // takes the cell's bottom, which includes the padding and the descent.
                mVertices.put(u0 + c[0] * width / textureWidth).put(v0 + (1 - c[1]) * mCellHeight / textureHeight);
            }
            pen += width;
        }
        // For example, a scale of 0.5 with 40-pixel cells gives 0.0125 units per pixel.
        float s = scale / mCellHeight;
        Matrix.scaleM(mModel, 0, s, s, s);
        Matrix.translateM(mModel, 0, -pen / 2, 0, 0);
        Matrix.multiplyMM(mMVP, 0, mVPMatrix, 0, mModel, 0);
        mProgram.draw(mMVP, mColour, mTexture, 0, mVertices, text.length() * 6);
    }
}
