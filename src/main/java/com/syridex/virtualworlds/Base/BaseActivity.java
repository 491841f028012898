/*
 * Shared activity base that draws red aiming markers over the layout, switches the window to
 * fullscreen immersive mode, and registers the device for Google Cloud Messaging. setupUI places
 * one marker at the screen center when VR is disabled in SharedPrefs, or one at the center of each
 * half for side-by-side viewing. checkGCM first verifies Play Services through checkPlayServices,
 * then starts registerInBackground only when no usable id is stored. The background task writes
 * either the new id or an error marker back to SharedPrefs, and the next checkGCM call reads that
 * value.
 */
package com.syridex.virtualworlds.Base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syridex.virtualworlds.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class BaseActivity extends Activity {
    public MainApplication application;
    protected Context context;

    /**
     * Sender id that registerInBackground passes to gcm.register on its worker thread.
     */
    protected String SENDER_ID = "YOUR_GCM_SENDER_ID";
    public void setupUI()
    {
        // getRealSize reports the full physical display, including any area system bars would
        // cover, which matches the fullscreen window set up by goFullScreen.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;
        // Requires the current content view to contain a RelativeLayout with id frame, so setupUI
        // must run after setContentView.
        RelativeLayout rl = (RelativeLayout)findViewById(R.id.frame);

        if(SharedPrefs.getVRDisabled()){


            //center
            ImageView iv = new  ImageView(this);
            iv.setBackgroundColor(Color.RED);
            // Each marker is 10x10 px, so subtracting 5 centers it on its target point; on a
            // 1920x1080 screen the single marker sits at left 955, top 535.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(10, 10);
            params.leftMargin = (screenWidth/2)-5;
            params.topMargin = (screenHeight/2)-5;
            rl.addView(iv, params);

        }else {
            //left
            ImageView iv = new ImageView(this);
            iv.setBackgroundColor(Color.RED);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(10, 10);
            // In VR mode each eye gets half the width, so the markers go to the quarter and
            // three-quarter points: on a 1920-wide screen the left margins are 475 and 1435, the
            // center of each half.
            params.leftMargin = (screenWidth / 4) - 5;
            params.topMargin = (screenHeight / 2) - 5;
            rl.addView(iv, params);

            //right
            ImageView iv2 = new ImageView(this);
            iv2.setBackgroundColor(Color.RED);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(10, 10);
            params2.leftMargin = ((screenWidth / 2) + (screenWidth / 4)) - 5;
            params2.topMargin = (screenHeight / 2) - 5;
            rl.addView(iv2, params2);
        }


    }

    protected void goFullScreen() {
        // requestWindowFeature only takes effect before content is added, so goFullScreen must be
        // called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        int newUiOptions = getWindow().getDecorView().getSystemUiVisibility();
        // OR-ing in the sticky flag leaves the value unchanged only if that flag is already set,
        // which is how the current state is detected for the log.
        boolean isImmersiveModeEnabled =
                ((newUiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == newUiOptions);

        if (isImmersiveModeEnabled) {
            Log.i("TAG", "Turning immersive mode mode off. ");
        } else {
            Log.i("TAG", "Turning immersive mode mode on.");
        }

        // Toggle hide-navigation, fullscreen and sticky immersive flags together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // XOR flips each flag, so a second call brings the bars back; each flag is only
            // touched on the API level that introduced it.
            newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }


        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }




    protected GoogleCloudMessaging gcm;
    protected String regid;
    /**
     * Request code passed to the Play Services error dialog; it identifies that dialog's result
     * when it comes back to the activity.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    protected static final String TAG = "tag";
    /**
     * Registration runs when the stored id is empty, or is the "Error" marker written after a
     * failed attempt, so a failed registration is tried again at the next start.
     */
    protected void checkGCM() throws IOException {

        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        if (checkPlayServices()) {
            // Kept in a field so the background task reuses this instance instead of looking it up
            // again.
            gcm = GoogleCloudMessaging.getInstance(this);
            regid = SharedPrefs.getGCM();


            if (regid.isEmpty() || regid.equals("Error")) {
                registerInBackground();

            }

        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }

    protected boolean checkPlayServices() {
        // Three outcomes: SUCCESS returns true; a recoverable error shows the system dialog and
        // returns false; an unrecoverable one finishes the activity and also returns false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    private  void registerInBackground() {
        // Registration does network I/O, so it runs off the UI thread. The log in onPostExecute
        // runs back on the main thread, with the error's message on failure.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // register blocks until the server replies; regid is assigned here on the
                    // worker thread, not the UI thread.
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;

                    // Persist the regID - no need to register again.
                    SharedPrefs.saveGCM(regid);
                } catch (IOException ex) {

                    // A failed registration stores the "Error" marker, which checkGCM retries.
                    msg = "Error :" + ex.getMessage();
                    SharedPrefs.saveGCM("Error");

                }
                return msg;
            }

            @Override
            protected void onPostExecute(Object msg) {
                // msg is the String built in doInBackground, so toString returns it unchanged.
                Log.i(TAG,msg.toString());
            }
        }.execute(null, null, null);
    }


}
