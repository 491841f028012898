package com.syridex.virtualworlds.Rendering;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The GLES 2 surface of a player's own zone, inflated from your_world_render.
 */
public class YourWorldSurfaceView extends GLSurfaceView {
    public YourWorldRenderer mRenderer;

    public YourWorldSurfaceView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
    }

    public YourWorldSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
    }

    /**
     * Creates the renderer with the activity as its context and starts rendering with it.
     */
    public void setRenderer(YourWorldActivity activity) {
        mRenderer = new YourWorldRenderer(activity);
        setRenderer(mRenderer);
    }

    public YourWorldRenderer getRenderer() {
        return mRenderer;
    }
}
