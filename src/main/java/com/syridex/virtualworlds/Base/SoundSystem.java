/*
 * Controls game audio through static MediaPlayer fields. mp is shared by the looping forest
 * background and songs from the device library, sp plays looping footsteps, and sp2 plays one-shot
 * effects. Background volume comes from the saved preference, while library songs play at a fixed
 * 0.2.
 */
package com.syridex.virtualworlds.Base;

import android.content.ContentResolver;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.util.Log;

import com.syridex.virtualworlds.R;

import java.io.IOException;

public class SoundSystem {

	public static MediaPlayer mp;
	public static MediaPlayer sp;
	public static MediaPlayer sp2;
    /**
     * May move outside the library range through next and previous track; playSong wraps it back
     * before use.
     */
    public static int currentSongIndex = 0;

	public static void updateBackgroundVolume() {
		if(mp != null){
			mp.setVolume(SharedPrefs.getVolume(), SharedPrefs.getVolume());
		}
	}	
	/**
	 * Reuses whatever player mp already holds, creating the forest loop only when mp is null.
	 */
	public static void playBackground() {
		if(mp == null){ 
			mp = MediaPlayer.create(MainApplication.getAppContext(), R.raw.forest);
		}
		mp.setVolume(SharedPrefs.getVolume(), SharedPrefs.getVolume());
		mp.setLooping(true);
		mp.start();
	}
	
	/**
	 * The player is released and set to null so that the next playBackground or playSong creates a
	 * fresh one.
	 */
	public static void stopBackground() {
		if(mp!=null){ 
			mp.stop();
			mp.release();
			mp = null;
		}
		
	}
	public static void pauseBackground() {
		if(mp != null){ 
			mp.pause();
		}
		
	}
	public static void playWalking() {
		if(sp == null){
			sp = MediaPlayer.create(MainApplication.getAppContext(), R.raw.footsteps_forest_01);
		}
		sp.setLooping(true);
		sp.start();
	}
	public static void stopWalking() {
		// Pausing rather than stopping keeps the player ready for the next playWalking.
		if(sp!=null){ 
			sp.pause();
		}
		
	}

	
    public static void playSong() {
    	
          // Plays the song at currentSongIndex from the device's music library, wrapping around at either end
          ContentResolver cr = MainApplication.getAppContext().getContentResolver();
          Cursor cur = cr.query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
                   android.provider.MediaStore.Audio.Media.TITLE + " ASC");
          if(cur == null){
        	  return;
          }
          if(cur.getCount() == 0){
        	  cur.close();
        	  return;
          }
          // Logging every title leaves the cursor past the last row, so the later moveToPosition
          // is required.
          while(cur.moveToNext()){
              String songName = cur.getString(cur.getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE));
              Log.d("TAG","MUSIC " + songName);
          }
          
          // With 5 songs, an index of -1 becomes 4 and an index of 5 becomes 0.
          if(currentSongIndex < 0){
          	currentSongIndex = cur.getCount() - 1;
          }
          if(currentSongIndex >= cur.getCount()){
        	  currentSongIndex = 0;
          }
          
          cur.moveToPosition(currentSongIndex);
          int columnIndex = cur.getColumnIndex(MediaStore.Audio.Media.DATA);
          
          if(mp == null){
        	  mp = new MediaPlayer();
          }
          // reset returns a reused player to its idle state, which setDataSource requires.
          mp.reset();
          try {
  			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
  	  		mp.setDataSource(cur.getString(columnIndex));
  	  		mp.prepare();
  	  	    mp.start();
  	  	    mp.setVolume(0.2f, 0.2f);
  		} catch (IOException e) {
  			e.printStackTrace();
  		}
          cur.close();
        
    }
    public SoundSystem() {
        
    }
    

	/**
	 * An instance method, but it uses the shared static sp2, so only the latest effect stays held.
	 */
	public void playSounds(int resById) {

    	// A new player is created on every call; the one held in sp2 before is released.
    	if(sp2 != null){
    		sp2.release();
    	}
    	sp2 = MediaPlayer.create(MainApplication.getAppContext(), resById);
    	sp2.setLooping(false);
    	sp2.start();
	}
}
