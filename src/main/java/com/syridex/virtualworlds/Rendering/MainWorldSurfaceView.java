/*
 * Sets up a GLES 2 surface and, once it is given its activity, creates the main world renderer and
 * hands it to GLSurfaceView to draw.
 */
package com.syridex.virtualworlds.Rendering;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The main world's GLES 2 surface, inflated from main_world_render.
 */
public class MainWorldSurfaceView extends GLSurfaceView {
    public MainWorldRenderer mRenderer;

    public MainWorldSurfaceView(Context context) {
        super(context);
        // The client version must be set before a renderer is attached.
        setEGLContextClientVersion(2);
    }

    public MainWorldSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
    }

    /**
     * Creates the renderer with the activity as its context and starts rendering with it.
     */
    public void setRenderer(MainWorldActivity activity) {
        mRenderer = new MainWorldRenderer(activity);
        // GLSurfaceView accepts a renderer only once, so this method can be called only once per
        // view.
        setRenderer(mRenderer);
    }

    public MainWorldRenderer getRenderer() {
        return mRenderer;
    }
}
