/*
 * Runs the start menu, which offers login, registration, a controls screen, a VR-mode toggle and
 * Google Play Games sign-in. login() either queues a GetDeviceLoginJob on the application's job
 * manager or starts Play Games sign-in. The job calls the network service off the main thread and
 * posts the resulting PlayerEntity on EventBus. onEventMainThread receives it only while the
 * activity is resumed, since registration happens in onResume and is undone in onPause; on success
 * it saves the credentials and launches MainWorldActivity. Registration runs RegisterActivity for
 * a result and launches the world with the player it returns. The GoogleApiClient connects in
 * onStart and disconnects in onStop, and failures go through resolveConnectionFailure and come
 * back in onActivityResult under RC_SIGN_IN.
 */
package com.syridex.virtualworlds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.syridex.virtualworlds.Base.ControllerActivity;
import com.syridex.virtualworlds.Base.MainApplication;
import com.syridex.virtualworlds.Base.SharedPrefs;
import com.syridex.virtualworlds.Database.PlayerEntity;
import com.syridex.virtualworlds.Networking.NetworkJobObject;
import com.syridex.virtualworlds.Rendering.MainWorldActivity;
import com.syridex.virtualworlds.Utils.inputmanagercompat.InputManagerCompat;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.path.android.jobqueue.Job;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class MainMenuActivity extends ControllerActivity implements InputManagerCompat.InputDeviceListener,  GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {


    protected TextView username, password, error;
    protected Button vrButton;

    protected ImageButton loginButton;
    protected ImageButton controlButton;
    protected ImageButton registerButton;
    protected boolean vrDisabled;
    private GoogleApiClient mGoogleApiClient;
    /**
     * True while a sign-in resolution activity is open, so onConnectionFailed ignores further
     * failures until onActivityResult clears it.
     */
    private boolean mResolvingConnectionFailure = false;
    /**
     * Starts true so the first connection failure, from onStart's connect, launches the sign-in
     * flow without a click; onConnectionFailed clears it after that first attempt.
     */
    private boolean mAutoStartSignInFlow = true;
    /**
     * Set by signInClicked so that the failure following a user request starts the sign-in flow
     * again.
     */
    private boolean mSignInClicked = false;
    /**
     * Request code given to the resolution intent and the error dialog; onActivityResult matches
     * it to reset the sign-in flags.
     */
    private static int RC_SIGN_IN = 9001;

    /**
     * Incremented once per message in test(), so each upstream message gets its own id string
     * ("1", "2", ...).
     */
    AtomicInteger msgId = new AtomicInteger();

    /**
     * Request code for RegisterActivity; it is final so that onActivityResult can use it as a
     * switch case label.
     */
    static final int register_result = 999;  // The request code

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create the Google Api Client with access to Games
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();

        Crashlytics.start(this);
        setContentView(R.layout.activity_main_menu);



        password = (TextView) findViewById(R.id.password);
        username = (TextView) findViewById(R.id.username);
        // Pre-fills the saved credentials, which onEventMainThread writes only after a successful
        // login.
        username.setText(SharedPrefs.getUsername());
        password.setText(SharedPrefs.getPassword());
        error = (TextView) findViewById(R.id.error_label);

        vrButton = (Button) findViewById(R.id.vr_mode_button);

        vrButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The toggle reads the button's current label rather than vrDisabled, so the label
                // and the field must always be flipped together; the new value is persisted for
                // the next launch.
                if (vrButton.getText().toString().equals(getResources().getString(
                        R.string.vr_mode_off))) {
                    vrButton.setText(getResources().getString(
                            R.string.vr_mode_on));
                    vrDisabled = false;
                } else {
                    vrButton.setText(getResources().getString(
                            R.string.vr_mode_off));
                    vrDisabled = true;
                }
                SharedPrefs.saveVRDisabled(vrDisabled);
            }
        });

        // Restores the saved choice and sets the label to match it, because the click listener
        // above decides by that label.
        vrDisabled = SharedPrefs.getVRDisabled();

        if (!vrDisabled) {
            vrButton.setText(getResources().getString(R.string.vr_mode_on));
        } else {
            vrButton.setText(getResources().getString(R.string.vr_mode_off));
        }

        loginButton = (ImageButton) findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               login();

            }
        });

        controlButton = (ImageButton) findViewById(R.id.controlsButton);
        controlButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showControls();

            }
        });

        registerButton = (ImageButton) findViewById(R.id.registerButton);
        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                register();

            }
        });

        context = getApplicationContext();

        try {
            // An IOException from checkGCM is only printed, so the menu still opens without it.
            checkGCM();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void register() {
        Intent i = new Intent(getApplicationContext(), RegisterActivity.class);
        // The outcome comes back in onActivityResult under register_result.
        startActivityForResult(i, register_result);
    }

    protected void showControls() {
        Intent i = new Intent(getApplicationContext(), ControlsActivity.class);
        startActivity(i);

    }

    /**
     * Names longer than 4 characters go to the server login; shorter or empty ones start Play
     * Games sign-in. For example, "bob" (3) signs in through Play Games, while "alice1" (6) queues
     * the job.
     */
    protected void login() {

        if (username.length() > 4) {
            // The job's answer arrives through EventBus in onEventMainThread, not as a return
            // value.
            application.networkJobObject.getJobManager().addJobInBackground(new GetDeviceLoginJob(username.getText().toString(), password.getText().toString()));
        } else {
            signInClicked();
        }
    }

    protected void launchWorld(PlayerEntity playerEntity) {

        Intent i = new Intent(getApplicationContext(), MainWorldActivity.class);
        // Key "Player" is the same one RegisterActivity uses for the result it returns.
        i.putExtra("Player", playerEntity);
        startActivity(i);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case register_result:
                // Make sure the request was successful
                if (resultCode == RESULT_OK) {
                    // A RESULT_OK from RegisterActivity always carries this extra, because that
                    // activity sets it before finishing.
                    PlayerEntity playerEntity = (PlayerEntity) data.getSerializableExtra("Player");
                    launchWorld(playerEntity);
                }
                break;
        }

        // Clears both flags so a later failure starts a new flow only if the user clicks again; on
        // success it reconnects, which leads to onConnected.
        if (requestCode == RC_SIGN_IN) {
            mSignInClicked = false;
            mResolvingConnectionFailure = false;
            if (resultCode == RESULT_OK) {
                mGoogleApiClient.connect();
            } else {
                Log.i("ERROR", "Error " + requestCode + " " + resultCode);
                Toast.makeText(this, "requestCode " + requestCode + " resultCode " + resultCode, Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {


        // A logs in, either Y code closes the menu, X registers and B shows the controls; the
        // method always returns false, so the key is never reported as consumed.
        switch (keyCode) {
            case Constants.A_BUTTON:
                Log.i("TAG", "Button A " + keyCode);
                login();
                break;
            case Constants.Y_BUTTON:
            case Constants.Y_BUTTON_2:
                Log.i("TAG", "Button Y " + keyCode);
                finish();
                break;
            case Constants.X_BUTTON:
                register();
                break;
            case Constants.B_BUTTON:
                showControls();
                break;
            default:
                Log.i("TAG", "Button " + keyCode);
        }
        return false;
    }

    /**
     * EventBus calls this on the main thread for each PlayerEntity posted while the activity is
     * registered. An errorCode above 0 means failure and only shows errorDesc; any other value
     * counts as success.
     */
    public void onEventMainThread(PlayerEntity event) {

        if (event.errorCode > 0){

            error.setText(event.errorDesc);

        } else {

            // Credentials are saved only after a successful login, so the next onCreate pre-fills
            // the values that worked.
            SharedPrefs.saveUsername(username.getText().toString());
            SharedPrefs.savePassword(password.getText().toString());
            launchWorld(event);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any PlayerEntity posted while the activity is paused is not delivered here.
        EventBus.getDefault().unregister(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        checkPlayServices();


    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i("ERROR","CONNECTED");
        // updateConnected replaces the username field with the Play Games display name, so a later
        // login() sends that name.
        updateConnected();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Ignores the failure while a resolution is already in progress, so a second sign-in
        // activity is not opened.
        if (mResolvingConnectionFailure) {
            // Already resolving
            return;
        }
        // If the sign in button was clicked or if auto sign-in is enabled,
        // launch the sign-in flow
        if (mSignInClicked || mAutoStartSignInFlow) {
            mAutoStartSignInFlow = false;
            mSignInClicked = false;
            mResolvingConnectionFailure = true;

            // If no resolution activity was started, the flag is reset so a later failure can try
            // again.
            if (!resolveConnectionFailure(this, mGoogleApiClient, connectionResult,
                    RC_SIGN_IN, "Error goes here")) {
                mResolvingConnectionFailure = false;
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects right away after a suspension.
        mGoogleApiClient.connect();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connect the client.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the connect in onStart, so the client is connected only while the activity is
        // visible.
        mGoogleApiClient.disconnect();
    }

    private void signInClicked() {
        mSignInClicked = true;
        // Setting the flag before connect makes a resulting failure launch the sign-in flow.
        mGoogleApiClient.connect();
    }

    /* Shows the signed-in player's display name. */
    private void updateConnected (){
        // This needs a connected client; it is reached only from onConnected.
        username.setText(Games.Players.getCurrentPlayer(mGoogleApiClient).getDisplayName());
    }

    /* A helper method to resolve the current ConnectionResult error. */
    public static boolean resolveConnectionFailure(Activity callingActivity,
                                     GoogleApiClient client, ConnectionResult result, int requestCode,
                                     String fallbackErrorMessage) {

        // Returns true only when a resolution activity was started, whose result arrives in
        // onActivityResult with requestCode. Otherwise it shows the Play Services error dialog, or
        // logs the fallback message if there is none.
        boolean resolved = false;
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(callingActivity, requestCode);
                resolved = true;
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent.  Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                client.connect();
            }
        } else {
            // not resolvable... so show an error message
            int errorCode = result.getErrorCode();
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode,
                    callingActivity, requestCode);
            if (dialog != null) {
                dialog.show();
            } else {
                // no built-in dialog: log the fallback error message
                Log.i("ERROR", "Error " + fallbackErrorMessage);
            }
        }
        return resolved;
    }

    /**
     * Sends a test upstream message through gcm on a background thread; onPostExecute receives the
     * status string and takes no action.
     */
    public void test() {

        new AsyncTask() {
            @Override
            protected String doInBackground(Object[] params) {

                String msg = "";
                try {
                    Bundle data = new Bundle();
                    data.putString("my_message", "Hello World");
                    data.putString("my_action",
                            "com.google.android.gcm.demo.app.ECHO_NOW");
                    String id = Integer.toString(msgId.incrementAndGet());
                    // Addressed to SENDER_ID at gcm.googleapis.com, with the next msgId value as
                    // the message id.
                    gcm.send(SENDER_ID + "@gcm.googleapis.com", id, data);
                    msg = "Sent message";
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }

                return msg;
            }

            @Override
            protected void onPostExecute(Object msg) {
            }

        }.execute(null, null, null);

    }

    /**
     * It is an inner class so that onRun can reach the activity's application and its network
     * service.
     */
    public class GetDeviceLoginJob extends Job {

        String username;
        String password;

        public GetDeviceLoginJob(String username, String password) {
            // Priority 1; requireNetwork makes the job manager hold the job until a network is
            // available.
            super(new com.path.android.jobqueue.Params(1).requireNetwork());
            this.username = username;
            this.password = password;
        }
        @Override
        public void onAdded() {
            Log.d("tag", "onAdded");
        }

        @Override
        public void onRun() throws Throwable {
            Log.d("tag", "onRun");
            MainApplication application = (MainApplication) MainMenuActivity.this.getApplication();
            // Sends the username, the saved GCM id, NetworkJobObject.UUID and the password hashed
            // by NetworkJobObject.hashParameters.
            PlayerEntity playerEntity = application.networkJobObject.getNetworkService().getDeviceLogin(username, SharedPrefs.getGCM(), NetworkJobObject.UUID, NetworkJobObject.hashParameters(password));
            EventBus.getDefault().post(playerEntity);
            Log.d("tag", "");
        }

        @Override
        protected void onCancel() {
            Log.d("tag", "onCancel");
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            Log.d("tag", "shouldReRunOnThrowable");
            // Returning false means a throw from onRun is not retried, and since the post is then
            // skipped, the menu receives no event.
            return false;
        }
    }
}
