/*
 * Wraps a single private preferences file behind static getters and setters. The static
 * initializer reads the context from MainApplication, so this class must not load before the
 * application's onCreate. Unset values default to an empty string, a volume of 0.5 or false. Each
 * write uses commit, so it finishes before the call returns. The help methods use stored flags so
 * that each spoken tip plays automatically only once.
 */
package com.syridex.virtualworlds.Base;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {
	private static SharedPreferences sharedPref = null;
	static {
		// Runs once, on first use of the class.
		sharedPref = MainApplication.getAppContext().getSharedPreferences( "prefs", Context.MODE_PRIVATE );

	}
	  
	public static void saveGCM(String GCM) {
		savePref("GCM", GCM);
	}
	
	  public static void saveUsername(String username) {
		  savePref("username", username);
	}
	  
	  public static void savePassword(String password) {
		  savePref("password", password);
	}
	  
	  public static void saveEmail(String email) {
		  savePref("email", email);
	}
	    
	/**
	 * The string and boolean overloads write through the same editor pattern, one key per commit.
	 */
	public static void savePref(String pref_mode, String str) {
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(pref_mode, str);
		editor.commit();
	}
	
	public static float getVolume() {
		// Returns 0.5 until a volume has been saved.
		return sharedPref.getFloat("Volume", 0.5f);
	}
	public static void saveVolume(float volume) {
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putFloat("Volume", volume);
		editor.commit();
	}
	public static boolean getVRDisabled() {
		// Returns false until the flag has been saved.
		return sharedPref.getBoolean("vrMode", false);
	}
	
	public static void saveVRDisabled(boolean b) {
		savePref("vrMode", b);
	}
	
	public static void savePref(String pref_mode, boolean bo) {
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(pref_mode, bo);
		editor.commit();
	}

	public static String getGCM() {
		return sharedPref.getString("GCM", "");
	}
	
	public static String getUsername() {
		return sharedPref.getString("username", "");
	}
	
	public static String getPassword() {
		return sharedPref.getString("password", "");
	}
	
	public static String getEmail() {
		return sharedPref.getString("email", "");
	}
	
	public static void showHelp1(MainApplication app){
		
		// The flag is saved before speaking, so the tip is not repeated automatically even if
		// speech fails.
		if(sharedPref.getBoolean("help1", false) == false){
			
			savePref("help1", true);
			sayHelp1(app);
		}
	}
	/**
	 * Speaks the tip unconditionally, for use when the player asks for it again.
	 */
	public static void sayHelp1(MainApplication app){
		app.speakWords("Welcome To Virtual Worlds, the idea of the game is to build and share your own block based worlds."+
		"You can enter a zone by pressing A, while a hut is selected. Press Y to go back. " +
		" You can create your own zone by finding a empty space which glow green and pressing A");
	}

	public static void showHelp2(MainApplication app) {
		
		// Same one-time pattern as showHelp1, with its own flag.
		if(sharedPref.getBoolean("help2", false) == false){
			
			savePref("help2", true);
			sayHelp2(app);
		}
		
	}
	public static void sayHelp2(MainApplication app) {
		
		app.speakWords("Use A to place a cube, B to switch between add and delete mode. Press left and right shoulder buttons to change cube type. "+
		" Press Y to exit and X to for help");
	}

}
