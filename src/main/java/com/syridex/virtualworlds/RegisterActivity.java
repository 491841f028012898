/*
 * Shows the registration form that MainMenuActivity starts for a result. register() checks the
 * form locally and then queues a GetRegisterJob, which calls the network service and posts the
 * returned PlayerEntity on EventBus. onEventMainThread either shows the server's error or saves
 * the credentials, returns the player with RESULT_OK and finishes, so MainMenuActivity launches
 * the world. The EventBus subscription lasts only from onResume to onPause.
 */
package com.syridex.virtualworlds;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.syridex.virtualworlds.Base.ControllerActivity;
import com.syridex.virtualworlds.Base.MainApplication;
import com.syridex.virtualworlds.Base.SharedPrefs;
import com.syridex.virtualworlds.Database.PlayerEntity;
import com.syridex.virtualworlds.Networking.NetworkJobObject;
import com.syridex.virtualworlds.Utils.inputmanagercompat.InputManagerCompat;
import com.path.android.jobqueue.Job;

import de.greenrobot.event.EventBus;

public class RegisterActivity extends ControllerActivity implements InputManagerCompat.InputDeviceListener {

    protected ImageButton backButton;


    protected ImageButton registerButton;

    public TextView password, confirmedpassword, email, username, error;
    int register_result = 999;  // The request code

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        password = (TextView) findViewById(R.id.password);
        confirmedpassword = (TextView) findViewById(R.id.password_confirm);
        email = (TextView) findViewById(R.id.email);
        username = (TextView) findViewById(R.id.username);
        error = (TextView) findViewById(R.id.error_label);

        backButton = (ImageButton) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishes without setResult, so the caller gets RESULT_CANCELED and launches
                // nothing.
                finish();

            }
        });

        registerButton = (ImageButton) findViewById(R.id.registerButton);
        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                register();

            }
        });
    }



    protected void register() {

        // Cleared first so an earlier message does not stay on screen once the input passes.
        error.setText("");

        // Checks run in order and only the first failure is shown. For example, password "abc"
        // with a different confirmation reports only the short password, and username "alice" (5)
        // is rejected even when both passwords match. The email field is not checked.
        if (password.getText().length() < 6){
            error.setText("Password to short");

        } else if (!password.getText().toString().equals(confirmedpassword.getText().toString())) {
            error.setText("Passwords do not match");
        } else if (username.getText().length() < 6){
            error.setText("Username to short");
        } else {
            // The server's answer comes back through EventBus in onEventMainThread.
            application.networkJobObject.getJobManager().addJobInBackground(new GetRegisterJob(username.getText().toString(), password.getText().toString(), email.getText().toString()));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);

    }




    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {


        // A submits the form and either Y code cancels it; the method always returns false, so the
        // key is never reported as consumed.
        switch (keyCode) {
            case Constants.A_BUTTON:
                Log.i("TAG", "Button A " + keyCode);
                register();
                break;
            case Constants.Y_BUTTON:
            case Constants.Y_BUTTON_2:
                Log.i("TAG", "Button Y " + keyCode);
                finish();
                break;
            default:
                Log.i("TAG", "Button " + keyCode);
        }
        return false;
    }

    public void onEventMainThread(PlayerEntity event) {

        Toast.makeText(this, "onEventMainThread", Toast.LENGTH_LONG).show();

        Log.d("tag", "onEventMainThread");

        // An errorCode above 0 keeps the form open with errorDesc shown; any other value counts as
        // success.
        if (event.errorCode > 0){
            error.setText(event.errorDesc);

        } else {

            // These saved values pre-fill the login fields the next time MainMenuActivity is
            // created.
            SharedPrefs.saveUsername(username.getText().toString());
            SharedPrefs.saveEmail(email.getText().toString());
            SharedPrefs.savePassword(password.getText().toString());

            Intent resultIntent = new Intent();

            // MainMenuActivity reads this under "Player" with getSerializableExtra when it gets
            // register_result.
            resultIntent.putExtra("Player", event);

            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }


    public class GetRegisterJob extends Job {

        String username;
        String password;
        String email;

        protected GetRegisterJob(String username, String password, String email) {
            // Same job parameters as the login job: priority 1, and the job waits for a network.
            super(new com.path.android.jobqueue.Params(1).requireNetwork());
            this.username = username;
            this.password = password;
            this.email = email;
        }
        @Override
        public void onAdded() {
            Log.d("tag", "onAdded");
        }

        @Override
        public void onRun() throws Throwable {
            Log.d("tag", "onRun");
            MainApplication application = (MainApplication) RegisterActivity.this.getApplication();
            // Sends the form values with the saved GCM id and NetworkJobObject.UUID; the returned
            // PlayerEntity is posted for onEventMainThread.
            PlayerEntity playerEntity = application.networkJobObject.getNetworkService().getRegister(username, password, email, SharedPrefs.getGCM(), NetworkJobObject.UUID, "HASH");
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
            // A throw from onRun is not retried and nothing is posted, so the form stays as it was
            // with no message.
            return false;
        }
    }
}
