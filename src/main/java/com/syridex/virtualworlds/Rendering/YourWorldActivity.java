/*
 * Runs the view of a single zone, where the zone's owner can place and delete cubes and save them.
 * onCreate reads the player and zone from the intent and passes itself to the surface view's
 * setRenderer with a head tracker. It turns on edit mode only when the player's userId matches the
 * zone's. Gamepad sticks are written into the renderer's controller angle and position fields, and
 * buttons or gamepad keys call the renderer's place, remove and texture methods. Results arrive
 * through the onEventMainThread overloads: cube lists go to the renderer, each successful position
 * reply posts the next PostUpdateJob with the camera pose, and an error closes the activity.
 */
package com.syridex.virtualworlds.Rendering;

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
import com.syridex.virtualworlds.Database.CubeEntity;
import com.syridex.virtualworlds.Database.ErrorObjectEntity;
import com.syridex.virtualworlds.Database.PlayerEntity;
import com.syridex.virtualworlds.Database.PlayerUpdateViewModel;
import com.syridex.virtualworlds.Database.ZoneEntity;
import com.syridex.virtualworlds.R;
import com.syridex.virtualworlds.Utils.inputmanagercompat.InputManagerCompat;
import com.google.vrtoolkit.cardboard.sensors.HeadTracker;

import java.util.List;

public class YourWorldActivity extends BaseRenderActivity implements InputManagerCompat.InputDeviceListener {
    protected YourWorldSurfaceView mGLView;

    protected Button placeButton;
    protected Button nextTextureButton;
    protected Button previousTextureButton;
    protected Button exitButton;
    protected Button modeButton;
    protected ZoneEntity zoneEntity;
    /**
     * Decides whether the place action removes or places an object. It must stay matched to the
     * mode and place button labels, which both the mode button and gamepad B update.
     */
    protected boolean deleteMode = false;
    /**
     * True only when the player owns the zone; it gates the gamepad place, delete and save actions
     * and the edit buttons.
     */
    protected boolean editmode = false;
    /**
     * Set once cubes arrive, so later resumes do not ask for them again.
     */
    protected boolean cubesArrived = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.your_world_render);
        // Find the GLSurfaceView
        mGLView = (YourWorldSurfaceView) findViewById(R.id.your_world_surface_view);

        // Set the Renderer for drawing on the GLSurfaceView.
        mGLView.setRenderer(this);

        // The tracker is created here and then handed to the renderer through the surface view.
        mHeadTracker = new HeadTracker(this);

        mGLView.getRenderer().setHeadTracker(mHeadTracker);


        // Both extras must be present, since a missing one throws when its fields are read below.
        playerEntity = (PlayerEntity) getIntent().getSerializableExtra("Player");
        zoneEntity = (ZoneEntity) getIntent().getSerializableExtra("Zone");
        // The player is tagged with this zone's id before any position update is posted.
        playerEntity.zoneId = zoneEntity.zoneId;

        if (playerEntity.userId == zoneEntity.userId) {
            editmode = true;
        }

        setupUI();
        SoundSystem.playBackground();
        application.speakWords("Loading");

        nextTextureButton = (Button) findViewById(R.id.nextTexture);
        nextTextureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                textureIncrease();
            }
        });

        // set previous texture button
        previousTextureButton = (Button) findViewById(R.id.previousTexture);
        previousTextureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                textureDecrease();
            }
        });
        // exit button start
        exitButton = (Button) findViewById(R.id.exitButton);

        exitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // place button start
        placeButton = (Button) findViewById(R.id.placeButton);
        placeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (deleteMode) {
                    mGLView.getRenderer().removeObject();
                } else {
                    mGLView.getRenderer().placeObject();
                }
            }
        });

        // start mode toggle button
        modeButton = (Button) findViewById(R.id.modeButton);
        modeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The mode button's own label holds the current mode: if it reads the edit label
                // the screen switches to delete, otherwise back to add.
                if (modeButton.getText().toString().equals(getString(R.string.edit_mode))) {
                    modeButton.setText(getString(R.string.delete_mode));
                    placeButton.setText(getString(R.string.delete_button));
                    deleteMode = true;
                } else {
                    modeButton.setText(getString(R.string.edit_mode));
                    placeButton.setText(getString(R.string.place_button));
                    deleteMode = false;
                }
            }
        });

        boolean vrDisabled = SharedPrefs.getVRDisabled();

        // With VR on, every on-screen button is hidden and the gamepad is the only input.
        if (vrDisabled == false) {
            previousTextureButton.setVisibility(View.GONE);
            nextTextureButton.setVisibility(View.GONE);
            exitButton.setVisibility(View.GONE);
            placeButton.setVisibility(View.GONE);
            modeButton.setVisibility(View.GONE);
        }

        // Players who do not own the zone lose the edit buttons but keep the exit button when VR
        // is off.
        if(editmode == false) {
            previousTextureButton.setVisibility(View.GONE);
            nextTextureButton.setVisibility(View.GONE);
            placeButton.setVisibility(View.GONE);
            modeButton.setVisibility(View.GONE);
        }
    }

    public void startUpdatingPosition() {
        // Posts the first position update; later ones are posted from the PlayerUpdateViewModel
        // handler after each successful reply.
        application.networkJobObject.getJobManager().addJobInBackground(new PostUpdateJob(playerEntity));
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        SoundSystem.stopBackground();
    }

    @Override protected void onPause() {
        super.onPause();
        // The surface view is paused and resumed with the activity so its render thread stops and
        // restarts with it.
        mGLView.onPause();
    }

    @Override protected void onResume() {
        super.onResume();
        mGLView.onResume();
        // Asked for only once the screen is registered for events, since a reply posted before
        // that is dropped. The cubes arrive in onEventMainThread(List<CubeEntity>).
        if (!cubesArrived) {
            application.networkJobObject.getJobManager().addJobInBackground(new GetCubesJob(playerEntity));
        }
    }


    @Override
    public boolean onGenericMotionEvent( MotionEvent event) {
        final int historySize = event.getHistorySize();
        mInputManager.onGenericMotionEvent( event);

        Log.i("TAG", "Something motion");
        // Check that the event came from a joystick or gamepad since a generic
        // motion event could be almost anything.


        int eventSource = event.getSource();
        // Source flags are bit classes, so each is tested with a mask; only move events from a
        // joystick or gamepad are read.
        if ((((eventSource & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)
                || ((eventSource & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD))  && event.getAction() == MotionEvent.ACTION_MOVE) {
            int id = event.getDeviceId();
            // A device id of -1 means the event is not tied to a real input device, so it is only
            // logged.
            if (-1 != id) {
                // Process the movements starting from the
                // earliest historical position in the batch
                for (int i = 0; i < historySize; i++) {
                    // Process the event at historical position i
                    processJoystickInput(event, i);

                }

                // processJoystickInput overwrites the controller fields rather than adding to
                // them, so the current sample goes last and is the one that stays.
                processJoystickInput(event, -1);
                Log.i("TAG", "Something motion2");
            } else {
                // unknown device
                Log.i("TAG", "Something ODD");
            }

            Log.i("TAG", "1x " + mGLView.getRenderer().mdAngleX + " y " + mGLView.getRenderer().mdAngleY);
        }

        // The event is always passed on to the base class, and its result is returned.
        return super.onGenericMotionEvent(event);
    }

    private void processJoystickInput(MotionEvent event, int historyPos) {

        InputDevice inputDevice = event.getDevice();

        // Calculate the turn from the RX axis, falling back to the Z axis
        // until the RX axis has been used once.
        float x = getCenteredAxis(event, inputDevice,
                MotionEvent.AXIS_RX, historyPos);

            // disable_z stays true once the RX axis has moved, so from then on an idle RX gives a
            // zero turn instead of falling back to Z.
            if (x != 0) {
                disable_z = true;
            }

            if (x == 0 && disable_z == false) {
                x = getCenteredAxis(event, inputDevice,
                        MotionEvent.AXIS_Z, historyPos);
            }


        float y = getCenteredAxis(event, inputDevice,
                MotionEvent.AXIS_RY, historyPos);


        // RY falls back to RZ whenever it reads zero, with no latch like the one for Z.
        if (y == 0) {
            y = getCenteredAxis(event, inputDevice,
                    MotionEvent.AXIS_RZ, historyPos);
        }


        // Turn speed is the axis value times 2.5, so a full deflection of 1 gives 2.5.
        mGLView.mRenderer.mdControllerAngleX = x * 2.5f;
        mGLView.mRenderer.mdControllerAngleY = y * 2.5f;


        float xx = getCenteredAxis(event, inputDevice,
                MotionEvent.AXIS_X, historyPos);
        float yy = getCenteredAxis(event, inputDevice,
                MotionEvent.AXIS_Y, historyPos);


        // The stick's X axis drives mdControllerPosY and its Y axis drives mdControllerPosX, each
        // divided by 3; full deflection gives about 0.33.
        mGLView.mRenderer.mdControllerPosY = xx / 3;
        mGLView.mRenderer.mdControllerPosX = yy / 3;

        // The walking sound runs while either left-stick axis is nonzero, and stops only when both
        // read exactly zero.
        if (xx == 0 && yy == 0) {
            SoundSystem.stopWalking();
        } else {
            SoundSystem.playWalking();
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Releasing any key zeroes all controller turn and movement and stops the walking sound,
        // until the next motion event sets them again.
        mGLView.mRenderer.mdControllerAngleX = 0;
        mGLView.mRenderer.mdControllerAngleY = 0;
        mGLView.mRenderer.mdControllerPosY = 0;
        mGLView.mRenderer.mdControllerPosX = 0;
        SoundSystem.stopWalking();




        if (isFireKey(keyCode)) {
            Log.i("TAG", "FIRE " + keyCode);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_X:
                Log.i("TAG", "Button x " + keyCode);
                SharedPrefs.sayHelp2(application);
                break;
            case KeyEvent.KEYCODE_BUTTON_B:
                Log.i("TAG", "Button b " + keyCode);
                // B toggles delete mode and its labels even outside edit mode, but the new mode is
                // spoken only to an owner.
                deleteMode = !deleteMode;
                if (deleteMode) {
                    modeButton.setText(getString(R.string.delete_mode));
                    placeButton.setText(getString(R.string.delete_button));
                } else {
                    modeButton.setText(getString(R.string.edit_mode));
                    placeButton.setText(getString(R.string.place_button));

                }
                if (editmode) {
                    if (deleteMode) {
                        application.speakWords("Delete Mode");
                    } else {
                        application.speakWords("Add Mode");
                    }
                }
                break;
            case KeyEvent.KEYCODE_BUTTON_A:
                Log.i("TAG", "Button o/a " + keyCode);
                // A acts only for the zone's owner, removing or placing according to deleteMode.
                if (editmode) {
                    if (deleteMode) {
                        mGLView.getRenderer().removeObject();
                    } else {
                        mGLView.getRenderer().placeObject();
                    }
                }
                break;
            case KeyEvent.KEYCODE_BUTTON_C:
            case KeyEvent.KEYCODE_BUTTON_Y:
                Log.i("TAG", "Button Y " + keyCode);

                // Y or C saves the renderer's objects when there are any and the player owns the
                // zone; otherwise it leaves the screen. Saving does not close it.
                if (mGLView.getRenderer().objectList.size() > 0 && editmode) {
                    application.speakWords("Saving");
                    application.networkJobObject.getJobManager().addJobInBackground(new PutCubesJob(mGLView.getRenderer().objectList, zoneEntity.zoneId, playerEntity.userId));
                } else
                {
                    finish();
                }
                break;
            case KeyEvent.KEYCODE_BUTTON_R1:
            case KeyEvent.KEYCODE_BUTTON_R2:
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                textureIncrease();
                break;
            case KeyEvent.KEYCODE_BUTTON_L1:
            case KeyEvent.KEYCODE_BUTTON_L2:
            case KeyEvent.KEYCODE_BUTTON_MODE:
                textureDecrease();
                break;
            default:
                Log.i("TAG", "Button " + keyCode);
        }
        // Returning false leaves every key release unconsumed.
        return false;
    }

    void textureDecrease() {

        mGLView.getRenderer().textureIndex--;
        // Wraps below zero to the last texture: with textureCount 5, index 0 goes to 4.
        if (mGLView.getRenderer().textureIndex < 0) {
            mGLView.getRenderer().textureIndex = mGLView.getRenderer().textureCount - 1;
        }
        mGLView.getRenderer().updateTexture();
    }

    void textureIncrease() {
        mGLView.getRenderer().textureIndex++;
        // Wraps past the last texture to the first: with textureCount 5, index 4 goes to 0.
        if (mGLView.getRenderer().textureIndex >= mGLView.getRenderer().textureCount) {
            mGLView.getRenderer().textureIndex = 0;
        }

        mGLView.getRenderer().updateTexture();
    }

    public void onEventMainThread(PlayerUpdateViewModel event) {
        Log.i("tag", "Returned");
        // A positive errorCode ends the update chain, since no further PostUpdateJob is posted.
        if (event.errorCode > 0) {
            Log.i("tag", "Error " + event.errorDesc);
        } else {
            // Copies the current camera position and yaw into the player and posts it, so the next
            // reply posts again and updates repeat while replies succeed.
            playerEntity.x = mGLView.getRenderer().mCamera.mPosX;
            playerEntity.y = mGLView.getRenderer().mCamera.mPosY;
            playerEntity.z = mGLView.getRenderer().mCamera.mPosZ;
            playerEntity.rotation = mGLView.getRenderer().mCamera.mYaw;
            application.networkJobObject.getJobManager().addJobInBackground(new PostUpdateJob(playerEntity));
        }
    }

    // An error result closes the activity
    public void onEventMainThread(ErrorObjectEntity event) {
        Log.i("tag", "Returned " + event);
        finish();
    }

    public void onEventMainThread(List<CubeEntity> cubes) {
        cubesArrived = true;
        // The list is handed to the renderer through objectListTemp, and updateObjects and
        // cubeAdded flag it for the renderer to take up.
        mGLView.getRenderer().objectListTemp = cubes;
        mGLView.getRenderer().updateObjects = true;
        mGLView.getRenderer().cubeAdded = true;
        Log.i("tag", "Returned " + cubes.size());
    }
}
