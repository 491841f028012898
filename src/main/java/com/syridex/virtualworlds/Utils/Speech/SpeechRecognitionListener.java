/*
 * Receives callbacks from the Android speech recognizer. Only final results and errors are acted
 * on; every other callback is empty.
 */
package com.syridex.virtualworlds.Utils.Speech;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.syridex.virtualworlds.Base.ControllerActivity;

import java.util.ArrayList;

/**
 * Hands the first recognised phrase to the activity that set up voice recognition last.
 */
public class SpeechRecognitionListener implements RecognitionListener {

    /**
     * Static and shared by every listener instance, so whichever activity assigned it last gets
     * the text, and while it is null results are dropped.
     */
    public static ControllerActivity activity;

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // A missing or empty match list, or no activity, discards the result silently; otherwise
        // only the first phrase is passed on.
        if (matches != null && !matches.isEmpty() && activity != null) {
            activity.textReturned(matches.get(0));
        }
    }

    @Override
    public void onError(int error) {
        Log.i("TAG", "Speech error " + error);
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
