/*
 * Gives game activities a full-screen base that connects game controllers, the volume and back
 * keys, and optional speech recognition to the activity lifecycle. onCreate starts the
 * application's speech output, then gets the input manager and scans for controllers. onResume
 * registers the device listener and onPause removes it, and each also starts or stops the
 * recognizer once it exists. setupVoiceRecognition must run before startVoiceRecognitionActivity.
 * Recognised phrases reach textReturned through SpeechRecognitionListener and are handed to
 * MainApplication.processCommands, which speaks a failure message when no command matches.
 */
package com.syridex.virtualworlds.Base;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.syridex.virtualworlds.Utils.Speech.SpeechRecognitionListener;
import com.syridex.virtualworlds.Utils.inputmanagercompat.InputManagerCompat;

public class ControllerActivity extends BaseActivity implements InputManagerCompat.InputDeviceListener {

	/**
	 * Created in onCreate and again in findControllers; the device listener registration is what
	 * onResume adds and onPause removes.
	 */
	protected InputManagerCompat mInputManager; 

    protected Intent mSpeechRecognizerIntent;
    /**
     * Both speech fields stay null until setupVoiceRecognition runs, so the lifecycle methods
     * check for null before touching the recognizer.
     */
    protected SpeechRecognizer mSpeechRecognizer;
	
	protected boolean disable_z = false;
	protected static boolean isFireKey(int keyCode) {
        // Besides gamepad buttons, DPAD_CENTER and SPACE also count as fire,
        // so controllers without gamepad buttons still work.
        return KeyEvent.isGamepadButton(keyCode)
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_SPACE;
    }
	/**
	 * Takes the current sample when historyPos is negative and the batched historical sample
	 * otherwise. It returns 0 when the device has no range for this axis and source, or when the
	 * value lies inside the dead zone: with flat 0.1, a value of 0.05 gives 0 and -0.3 gives -0.3.
	 */
	protected static float getCenteredAxis(MotionEvent event,
            InputDevice device, int axis, int historyPos) {
        final InputDevice.MotionRange range =
                device.getMotionRange(axis, event.getSource());

        // A joystick at rest does not always report an absolute position of
        // (0,0). Use the getFlat() method to determine the range of values
        // bounding the joystick axis center.
        if (range != null) {
            final float flat = range.getFlat();
            final float value =
                    historyPos < 0 ? event.getAxisValue(axis):
                        event.getHistoricalAxisValue(axis, historyPos);

            // Ignore axis values that are within the 'flat' region of the
            // joystick axis center.
            if (Math.abs(value) > flat) {
                return value;
            }
        }
        return 0;
    }
    /**
     * The application's speech engine is started before the input manager, so spoken help from
     * subclasses has an engine to use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goFullScreen();
        
        application = (MainApplication) this.getApplicationContext();
        application.setupVoiceAndListen();
        
        mInputManager = InputManagerCompat.Factory.getInputManager(this);
        mInputManager.registerInputDeviceListener(this, null);

        findControllers();
    }

    /**
     * Every device is checked, and one whose source bits contain the full gamepad or joystick mask
     * is reported through the log.
     */
    protected void findControllers() {
        mInputManager = InputManagerCompat.Factory.getInputManager(this);
        mInputManager.registerInputDeviceListener(this, null);
        // Look for controllers
        boolean foundController = false;
        int[] deviceIds = mInputManager.getInputDeviceIds();
        for (int deviceId : deviceIds) {
            InputDevice dev = mInputManager.getInputDevice(deviceId);
            int sources = dev.getSources();

            // The masked value is compared with the whole constant because these source constants
            // share class bits with other sources, such as keyboards, so a single shared bit is
            // not enough.
            if (((sources & InputDevice.SOURCE_GAMEPAD)
                    == InputDevice.SOURCE_GAMEPAD)
                    || ((sources & InputDevice.SOURCE_JOYSTICK)
                            == InputDevice.SOURCE_JOYSTICK)) {
                foundController = true;
                Log.i("TAG","Something 2");
            }
        }
    }
    
    /**
     * The three device callbacks only write to the log.
     */
    public void onInputDeviceAdded(int deviceId) {
        Log.i("TAG","Something added");
    }

    public void onInputDeviceRemoved(int deviceId) {
        Log.i("TAG","Something happened");
    }

    public void onInputDeviceChanged(int deviceId) {
        Log.i("TAG","Something updated");
    }
    
    /**
     * Returns true for every key, so each key press is consumed here and none reaches the default
     * handling, including system volume changes.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	Log.i("TAG","Direction DOWN");
    	
    	// The stored volume steps by 0.1 (for example 0.5 becomes 0.6) and is saved first, because
    	// updateBackgroundVolume reads it back from the preferences.
    	if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			float volume = SharedPrefs.getVolume();
			volume += 0.1f;
			SharedPrefs.saveVolume(volume);
			SoundSystem.updateBackgroundVolume();
    	}else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			float volume = SharedPrefs.getVolume();
			volume -= 0.1f;
			SharedPrefs.saveVolume(volume);
			SoundSystem.updateBackgroundVolume();
    	}
    	
    	// Because the key is consumed, the back action has to close the activity itself.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		finish();
    	}
    	
    	return true;
    }


    @Override
    protected void onDestroy() {
      super.onDestroy();

      // The recognizer holds a platform service connection that is released when the activity is
      // destroyed.
      if (mSpeechRecognizer != null) {
          mSpeechRecognizer.destroy();
      }
    }

    
	protected void onResume() {
	    super.onResume();
	    if (mInputManager != null) {
	        mInputManager.registerInputDeviceListener(this, null);
	        mInputManager.onResume();
	    }
	    // Listening resumes with the intent built in setupVoiceRecognition.
	    if(mSpeechRecognizer != null){
	        mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
	    }
	}

	protected void onPause() {
	    super.onPause();
	    if (mInputManager != null) {
	        mInputManager.unregisterInputDeviceListener(this);
	        mInputManager.onPause();
	    }
	    if(mSpeechRecognizer != null){
	    	mSpeechRecognizer.stopListening();	
	    }
	}

    
    /**
     * Requires setupVoiceRecognition to have run first, since mSpeechRecognizer is null until
     * then.
     */
    protected void startVoiceRecognitionActivity()
    {
    	mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
    }
    /**
     * Builds a free-form recognizer request that asks for at most one result.
     */
    public void setupVoiceRecognition() {
                
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        
    	mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,getPackageName());
        	                
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1); 
        
        SpeechRecognitionListener listener = new SpeechRecognitionListener();
        // The listener reaches the activity through a static field, so results go to whichever
        // activity ran this setup most recently.
        SpeechRecognitionListener.activity = this;
        mSpeechRecognizer.setRecognitionListener(listener);
    }
    
    /**
     * processCommands runs first and lowers any playing music to 0.2 whatever the text. Text
     * containing "place object" counts as recognised even when processCommands rejects it, so no
     * error is spoken for it.
     */
    public void textReturned(String text){
    	boolean recognised = application.processCommands(text);
    	if(text.contains("place object")){ recognised = true;}
    	
    	if(recognised == false) {
    		application.speakWords("Command not found");
    	}
    	
    }
}
