// Stand-in for Google Play services' ConnectionResult: no Play services here.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * The outcome of a connection attempt. No result here ever carries a resolution.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Always false: there is no sign-in screen to send the user to.
     */
    public boolean hasResolution() {
        return false;
    }

    /**
     * There is nothing to start, so this always fails as a cancelled intent would.
     */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("no resolution here");
    }
}
