/*
 * Runs the main world screen. It wires the GL surface view to this activity as renderer, turns
 * gamepad and key input into turn and movement speeds on the renderer, and handles buying or
 * entering zones. Position sync runs as a chain: startUpdatingPosition queues one PostUpdateJob,
 * and each PlayerUpdateViewModel event received on the main thread copies the camera pose into
 * playerEntity and queues the next one. The confirm flag spans button presses, so buying a zone
 * takes two A presses in a row, and the renderer's selectedZone decides whether an action enters
 * or buys.
 */
package com.syridex.virtualworlds.Rendering;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.syridex.virtualworlds.Base.BaseRenderActivity;
import com.syridex.virtualworlds.Base.SharedPrefs;
import com.syridex.virtualworlds.Base.SoundSystem;
import com.syridex.virtualworlds.Database.PlayerEntity;
import com.syridex.virtualworlds.Database.PlayerUpdateViewModel;
import com.syridex.virtualworlds.Database.ZoneEntity;
import com.syridex.virtualworlds.R;
import com.syridex.virtualworlds.Utils.inputmanagercompat.InputManagerCompat;
import com.google.vrtoolkit.cardboard.sensors.HeadTracker;

public class MainWorldActivity extends BaseRenderActivity implements InputManagerCompat.InputDeviceListener {

    protected boolean showHelp;
    protected MainWorldSurfaceView mGLView;
    protected Button exitButton, enterButton;
    /**
     * Becomes true once the purchase prompt has been spoken; any key release other than A clears
     * it.
     */
    protected boolean confirm;

    /**
     * OnCreate event
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_world_render);
        // Find the surface view and attach this activity as its renderer.
        mGLView = (MainWorldSurfaceView) findViewById(R.id.main_world_surface_view);
        // The renderer must be set before getRenderer is asked to take the head tracker.
        mGLView.setRenderer(this);
        mHeadTracker = new HeadTracker(this);
        mGLView.getRenderer().setHeadTracker(mHeadTracker);

        // The launching intent must carry a PlayerEntity under the key Player; zoneId is reset to
        // 0 on every creation, whatever the intent held.
        playerEntity = (PlayerEntity) getIntent().getSerializableExtra("Player");
        playerEntity.zoneId = 0;
        setupUI();
        SoundSystem.playBackground();

        exitButton = (Button) findViewById(R.id.exitButton);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        enterButton = (Button) findViewById(R.id.enterButton);
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                zoneAction();

            }
        });

        //Hide the buttons if no vision impaired support enabled
        boolean vrDisabled = SharedPrefs.getVRDisabled();
        // The exit and enter buttons stay visible only when the VR-disabled preference is true.
        if (vrDisabled == false) {
            enterButton.setVisibility(View.GONE);
            exitButton.setVisibility(View.GONE);
        }
    }

    /**
     * Start sending updates to server running updates thru the jobqueue handled by events
     */
    public void startUpdatingPosition() {
        // Queues the first position post; every later post is queued from onEventMainThread.
        application.networkJobObject.getJobManager().addJobInBackground(new PostUpdateJob(playerEntity));

    }

    @Override
    protected void onPause() {
        super.onPause();
        mGLView.onPause();
        // The player and zone lists are emptied on pause, so a resumed screen starts from empty
        // lists.
        players.clear();
        zones.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLView.onResume();
    }
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {

        // The input manager sees every generic motion event before the joystick filter below.
        mInputManager.onGenericMotionEvent(event);

        Log.i("TAG", "Something motion");

        // Check that the event came from a joystick since a generic motion event
        // could be almost anything.
        int eventSource = event.getSource();
        // Events from any source other than a joystick or gamepad, and actions other than move, go
        // straight to the default handling.
        if (!((eventSource & InputDevice.SOURCE_JOYSTICK) ==
                InputDevice.SOURCE_JOYSTICK ||
                (eventSource & InputDevice.SOURCE_GAMEPAD) ==
                        InputDevice.SOURCE_GAMEPAD)) return super.onGenericMotionEvent(event);

        // Check that the event was a joystick movement
        if (event.getAction() != MotionEvent.ACTION_MOVE) return super.onGenericMotionEvent(event);

        // Get the InputDevice responsible for the event.
        int id = event.getDeviceId();
        if (-1 != id) {
            // Process all historical movement samples in the batch, oldest first
            int historySize = event.getHistorySize();
            // Batched history samples run oldest first and the current sample (-1) runs last, so
            // the renderer fields end up holding the newest values.
            for (int i = 0; i < historySize; i++) {
                processJoystickInput(event, i);
            }

            // Process the current movement sample in the batch (position -1) last
            processJoystickInput(event, -1);

            Log.i("TAG", "Something motion2");
        } else {
            Log.i("TAG", "Something ODD");
            // TODO: Handle a joystick coming online that wasn't detected
            // when the app was started.
        }
        Log.i("TAG", "1x " + mGLView.getRenderer().mdAngleX + " y " + mGLView.getRenderer().mdAngleY);
        return super.onGenericMotionEvent(event);
    }

    /**
     * Process input from controller
     */
    private void processJoystickInput(MotionEvent event, int historyPos) {
        // Read the right stick for turning. Horizontal comes from the RX axis;
        // once RX has been seen, the Z axis fallback is disabled.
        // Vertical comes from RY, falling back to RZ.
        InputDevice inputDevice = event.getDevice();

        float x;
        float y;

        x = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_RX,
                historyPos);
        // disable_z latches: once RX reads non-zero, this method never again uses the Z axis as a
        // horizontal fallback.
        if (x != 0) {
            disable_z = true;
        }
        if (x == 0 && !disable_z) {
            x = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_Z,
                    historyPos);
        }
        y = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_RY,
                historyPos);
        if (y == 0) {
            y = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_RZ,
                    historyPos);
        }
        // Update the camera turn speed from the right stick.
        mGLView.mRenderer.mdControllerAngleX = x * 2.5f;
        // Right stick values scale by 2.5, so full deflection of 1.0 gives a turn speed of 2.5 on
        // each axis.
        mGLView.mRenderer.mdControllerAngleY = y * 2.5f;

        // Read the left stick.
        x = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_X,
                historyPos);
        y = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_Y,
                historyPos);
        // Update the movement speed from the left stick.
        mGLView.mRenderer.mdControllerPosY = x / 3f;
        // Left stick values are divided by 3 and swapped: stick X drives mdControllerPosY and
        // stick Y drives mdControllerPosX, and full deflection gives about 0.33.
        mGLView.mRenderer.mdControllerPosX = y / 3f;

        //Stop walking sound if no movement at joystick
        if (x == 0 && y == 0) {
            // Only the left stick decides the walking sound, so turning with the right stick alone
            // leaves it stopped.
            SoundSystem.stopWalking();
        } else {
            SoundSystem.playWalking();
        }
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Any key release stops all controller turning, movement and the walking sound before the
        // key itself is handled.
        mGLView.mRenderer.mdControllerAngleX = 0;
        mGLView.mRenderer.mdControllerAngleY = 0;
        mGLView.mRenderer.mdControllerPosY = 0;
        mGLView.mRenderer.mdControllerPosX = 0;
        SoundSystem.stopWalking();

        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_X:
                Log.i("TAG", "Button x " + keyCode);
                confirm = false;
                SharedPrefs.sayHelp1(application);
                break;
            case KeyEvent.KEYCODE_BUTTON_B:
                Log.i("TAG", "Button b " + keyCode);
                confirm = false;
                break;
            case KeyEvent.KEYCODE_BUTTON_C:
            case KeyEvent.KEYCODE_BUTTON_Y:
                Log.i("TAG", "Button Y " + keyCode);
                confirm = false;
                // Button C or Y leaves the main world by finishing this activity.
                finish();
                break;
            case KeyEvent.KEYCODE_BUTTON_A:
                Log.i("TAG", "Button o/a " + keyCode);
                // A is the only key that does not clear confirm first, so it can complete a
                // purchase prompted by the previous A press.
                zoneAction();
                break;
            default:
                Log.i("TAG", "Button " + keyCode);
                confirm = false;
                break;
        }
        // Returns false for every key, reporting the release as not consumed.
        return false;
    }
    /**
     * Receives player update events, updates the enter button label and posts the current position
     */
    public void onEventMainThread(PlayerUpdateViewModel event) {
        // The enter button label follows whether the renderer has a zone selected: enter if it
        // does, buy otherwise.
        if (mGLView.getRenderer().selectedZone != null) {
            enterButton.setText(getString(R.string.enter_button));
        }
        else {
            enterButton.setText(getString(R.string.buy_button));
        }
        // The same playerEntity instance goes into every job, carrying the latest camera position
        // and yaw.
        playerEntity.x = mGLView.getRenderer().mCamera.mPosX;
        playerEntity.y = mGLView.getRenderer().mCamera.mPosY;
        playerEntity.z = mGLView.getRenderer().mCamera.mPosZ;
        playerEntity.rotation = mGLView.getRenderer().mCamera.mYaw;
        application.networkJobObject.getJobManager().addJobInBackground(new PostUpdateJob(playerEntity));
    }

    /**
     * Zone actions for buying and entering yourzone
     */
    protected void zoneAction() {
        // A selected zone always means enter; buying happens only when no zone is selected.
        if (mGLView.getRenderer().selectedZone != null) {
            confirm = false;
            launchYourWorld();
        }
        else {
            // With zero or negative credits the purchase is refused aloud and confirm is left
            // unchanged.
            if (playerEntity.zoneCredits > 0) {
                // ask for confirmation before buying
                if (confirm == false) {
                application.speakWords("Are you sure you want to buy this zone, press A to confirm, any other button to cancel");
                confirm = true;
                }
                else if (confirm == true) {
                    // On the second press the new zone is placed at the renderer's indicator
                    // position, named after the player's username and sent through PutZoneJob. For
                    // example, A speaks the prompt and a second A buys; A, then B, then A only
                    // prompts again.
                    ZoneEntity zone = new ZoneEntity(playerEntity.userId, mGLView.getRenderer().indicator.position, playerEntity.username);

                    application.networkJobObject.getJobManager().addJobInBackground(new PutZoneJob(zone));
                    confirm = false;

                    }
            }
            else {
                application.speakWords("You can not buy this area as you have no zone credits");
            }
        }
    }

    /**
     * Open YourWorldActivity
     */
    protected void launchYourWorld() {
        application.speakWords("Entering zone");
        // "Entering zone" is spoken even when selectedZone is null, and in that case nothing
        // launches.
        if (mGLView.getRenderer().selectedZone != null) {
            // The ZoneEntity copy carries only position, userId and zoneId into the Zone extra,
            // alongside the Player extra for YourWorldActivity.
            ZoneEntity zoneEntity = new ZoneEntity(mGLView.getRenderer().selectedZone);
            Intent intent = new Intent(getApplicationContext(), YourWorldActivity.class);
            intent.putExtra("Player", playerEntity);
            intent.putExtra("Zone", zoneEntity);
            startActivity(intent);
        }
    }
}
