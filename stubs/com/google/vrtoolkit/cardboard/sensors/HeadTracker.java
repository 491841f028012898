// Stand-in for the Cardboard SDK's HeadTracker: no head tracking sensors here.
package com.google.vrtoolkit.cardboard.sensors;

import android.content.Context;

/**
 * Head tracker for a head held still: the head view is always the identity matrix.
 */
public class HeadTracker {

    public HeadTracker(Context context) {
    }

    public void startTracking() {
    }

    public void stopTracking() {
    }

    /**
     * Writes the 4x4 identity matrix into headView from offset on.
     */
    public void getLastHeadView(float[] headView, int offset) {
        for (int i = 0; i < 16; i++) {
            headView[offset + i] = (i % 5 == 0) ? 1f : 0f;
        }
    }
}
