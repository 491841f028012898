/*
 * Base class for the Robolectric tests. Once per test class it points the app at the endpoint that
 * ApiServer.start returns. Before each test it resets the static state and saved settings that
 * would otherwise carry over. Subclasses use its helpers to launch activities, follow started
 * intents, wait on replies that arrive off the main thread, and create players through the API.
 */
package com.syridex.virtualworlds;

import android.app.Activity;
import android.content.Intent;

import com.syridex.virtualworlds.Base.MainApplication;
import com.syridex.virtualworlds.Base.SharedPrefs;
import com.syridex.virtualworlds.Base.SoundSystem;
import com.syridex.virtualworlds.Database.PlayerEntity;
import com.syridex.virtualworlds.Networking.NetworkJobObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import webapi.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in web API, with the saved settings of a new
 * install. The app's statics outlive one test, so they are put back here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    /**
     * Shared by all test classes in the run, so each newName call gets a distinct number.
     */
    private static final AtomicInteger names = new AtomicInteger();

    @BeforeClass
    public static void pointAtStandInApi() {
        System.setProperty("api.endpoint", ApiServer.start());
    }

    @Before
    public void newInstall() throws Exception {
        // The bus outlives a test, and with it a main-thread delivery that the test's end dropped.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // Clearing the static default makes the next getDefault call build a fresh bus.
        bus.set(null, null);
        // Every media source then reports a 1000 ms duration with no preparation delay, so the
        // sound code can load any source.
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SoundSystem.mp = null;
        SoundSystem.sp = null;
        SoundSystem.currentSongIndex = 0;
        // Empty strings mean no saved login, and a volume of 0.5 is where MainMenuTest's volume
        // steps start.
        SharedPrefs.saveUsername("");
        SharedPrefs.savePassword("");
        SharedPrefs.saveGCM("");
        SharedPrefs.saveVolume(0.5f);
        SharedPrefs.saveVRDisabled(true);
        SharedPrefs.savePref("help1", false);
        SharedPrefs.savePref("help2", false);
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the screen that an activity started last, as Android would. */
    protected Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen was opened", next != null);
        try {
            return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, as the API replies arrive on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // Runs at most 500 rounds of 20 ms, about ten seconds; each round first runs what is
        // queued on the main looper.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    protected static NetworkJobObject.NetworkService api() {
        return app().networkJobObject.getNetworkService();
    }

    protected static String newName() {
        // Joins the counter and the last five digits of nanoTime, giving names such as
        // player3_41234, so names also differ between runs against the same server.
        return "player" + names.incrementAndGet() + "_" + System.nanoTime() % 100000;
    }

    protected static PlayerEntity register(String name) {
        // Every player gets the password secret1, which the login tests type in.
        return api().getRegister(name, "secret1", name + "@example.com", "", "device", "HASH");
    }

    protected static String lastSpoken() {
        // Null when nothing has been spoken yet, as MainWorldTest relies on.
        return shadowOf(app().myTTS).getLastSpokenText();
    }
}
