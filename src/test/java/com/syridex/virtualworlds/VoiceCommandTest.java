package com.syridex.virtualworlds;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.SpeechRecognizer;

import com.syridex.virtualworlds.Base.SoundSystem;
import com.syridex.virtualworlds.Rendering.MainWorldActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class VoiceCommandTest extends AppHarness {

    /** The device's music library: three tracks, in title order. */
    public static class MusicLibrary extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA});
            cursor.addRow(new Object[]{"Alpha", "/music/alpha.mp3"});
            cursor.addRow(new Object[]{"Beta", "/music/beta.mp3"});
            cursor.addRow(new Object[]{"Gamma", "/music/gamma.mp3"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void openWorld() {
        Robolectric.setupContentProvider(MusicLibrary.class, MediaStore.AUTHORITY);
        Intent intent = new Intent().putExtra("Player", register(newName()));
        launch(MainWorldActivity.class, intent);
    }

    private static void say(String phrase) {
        ArrayList<String> results = new ArrayList<String>();
        results.add(phrase);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, results);
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(bundle);
    }

    private static String track() {
        return shadowOf(SoundSystem.mp).getDataSource().toString();
    }

    @Test
    public void spokenMusicCommandsDriveTheLibraryPlayer() {
        say("play music");
        assertEquals(DataSource.toDataSource("/music/alpha.mp3").toString(), track());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(SoundSystem.mp).getState());
        say("previous track");
        assertEquals(DataSource.toDataSource("/music/gamma.mp3").toString(), track());
        say("next track");
        assertEquals(DataSource.toDataSource("/music/alpha.mp3").toString(), track());
        say("next track");
        assertEquals(DataSource.toDataSource("/music/beta.mp3").toString(), track());
        say("pause music");
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(SoundSystem.mp).getState());
        say("resume music");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(SoundSystem.mp).getState());
        MediaPlayer library = SoundSystem.mp;
        say("stop music");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(library).getState());
        // Nothing is left to resume; the background music starts afresh.
        say("resume music");
        SoundSystem.playBackground();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(SoundSystem.mp).getState());
    }

    @Test
    public void eachOneShotSoundReleasesTheOneBefore() {
        SoundSystem sounds = new SoundSystem();
        sounds.playSounds(R.raw.footsteps_forest_01);
        MediaPlayer first = SoundSystem.sp2;
        sounds.playSounds(R.raw.footsteps_forest_01);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(SoundSystem.sp2).getState());
    }

    @Test
    public void helpSpeaksTheCommandsAndUnknownPhrasesAreRefused() {
        say("place object");
        assertNull(lastSpoken());
        say("dance");
        assertEquals("Command not found", lastSpoken());
        say("help");
        assertEquals("Say play music, stop music, next track, previous track, pause music, resume music or help", lastSpoken());
    }
}
