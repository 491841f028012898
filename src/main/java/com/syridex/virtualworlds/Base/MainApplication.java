/*
 * Keeps application-wide state: a static context, the text-to-speech engine and a network job
 * object, and matches spoken text to music commands. onCreate stores the context before anything
 * else, so SharedPrefs and SoundSystem can reach it through getAppContext. Speech is set up
 * asynchronously, and onInit applies the language and rate once the engine reports success.
 */
package com.syridex.virtualworlds.Base;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import com.syridex.virtualworlds.Networking.NetworkJobObject;

import java.util.Locale;

public class MainApplication extends Application implements TextToSpeech.OnInitListener {

	/**
	 * Null until onCreate runs; static helpers elsewhere depend on it.
	 */
	private static Context context;
	public TextToSpeech myTTS;	
	public NetworkJobObject networkJobObject;
	
    public static Context getAppContext() {
        return MainApplication.context;
    }
    
	/**
	 * Each call replaces myTTS with a new engine, and the music stream is set to its maximum
	 * volume.
	 */
	public void setupVoiceAndListen() {

		myTTS = new TextToSpeech(this, this);
		
	    AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	    int amStreamMusicMaxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    am.setStreamVolume(AudioManager.STREAM_MUSIC, amStreamMusicMaxVol, 0);
	}
    
	/**
	 * QUEUE_FLUSH cuts off anything already being spoken.
	 */
	public void speakWords(String speech) {

			//speak straight away
			myTTS.speak(speech, TextToSpeech.QUEUE_FLUSH, null);
	}
    
	/**
	 * Checks substrings in a fixed order and the first match wins, so "stop music help" runs help
	 * because "help" is tested earlier. Track changes only move the index; playSong wraps it into
	 * range.
	 */
	public boolean processCommands(String text) {
    	
    	boolean recognised = true;
    	
    	if(SoundSystem.mp != null){
    		SoundSystem.mp.setVolume(0.2f, 0.2f);
    	}
    	if(text.contains("play music")){ 	SoundSystem.playSong(); }
    	else if(text.contains("help")){ 	help(); }
    	else if(text.contains("stop music")){   SoundSystem.stopBackground(); }
    	else if(text.contains("next track")){		SoundSystem.currentSongIndex++; SoundSystem.playSong(); }
    	else if(text.contains("previous track")){   SoundSystem.currentSongIndex--; SoundSystem.playSong(); }
    	else if(text.contains("pause music")){  	if(SoundSystem.mp != null){ SoundSystem.mp.pause(); } }
    	else if(text.contains("resume music")){ 	if(SoundSystem.mp != null){ SoundSystem.mp.start(); } }
    	else{ recognised = false;}
    	
    	return recognised;
    }
    
    public void help(){
    	speakWords("Say play music, stop music, next track, previous track, pause music, resume music or help");
    }
	@Override
	public void onInit(int status) {
		// Language and rate are applied only when the engine started successfully.
		if (status == TextToSpeech.SUCCESS) {

			myTTS.setLanguage(Locale.US);
			myTTS.setSpeechRate(0.8f);
		} else if (status == TextToSpeech.ERROR) {
			Toast.makeText(this, "Sorry! Text To Speech failed...",
					Toast.LENGTH_LONG).show();
		}
	}
	@Override
	public void onCreate() {
	    super.onCreate();
	    
	    MainApplication.context = getApplicationContext();
	    
		setupVoiceAndListen();
	    
	    networkJobObject = new NetworkJobObject();
	}
}
