// Stand-in for Crashlytics: no crash-report service here.
package com.crashlytics.android;

import android.content.Context;

public final class Crashlytics {

    private Crashlytics() {
    }

    /**
     * Does nothing: there is no crash-report service to start.
     */
    public static void start(Context context) {
    }
}
