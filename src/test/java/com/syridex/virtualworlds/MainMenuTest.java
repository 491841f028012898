/*
 * Drives MainMenuActivity through several paths: filling in the saved login and VR label at start,
 * the VR toggle, and login by button or A key against the API. It also covers the Play Games path
 * for short usernames, the register and controls screens, the volume keys and a failed push
 * registration. Login replies arrive off the main thread, so those tests wait on the started
 * intent or the error label.
 */
package com.syridex.virtualworlds;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.games.Games;
import com.syridex.virtualworlds.Base.SharedPrefs;
import com.syridex.virtualworlds.Base.SoundSystem;
import com.syridex.virtualworlds.Database.PlayerEntity;
import com.syridex.virtualworlds.Rendering.MainWorldActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainMenuTest extends AppHarness {

    private MainMenuActivity menu() {
        return launch(MainMenuActivity.class, new Intent());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static KeyEvent key(int keyCode) {
        // Only the action and key code are set; the menu's key handlers are called directly with
        // these events.
        return new KeyEvent(KeyEvent.ACTION_UP, keyCode);
    }

    @After
    public void signOut() {
        // Leaves no signed-in player for the next test, whose menu would otherwise show that name
        // at start.
        Games.setSignedInPlayer(null);
    }

    @Test
    public void startShowsSavedLoginAndVrLabel() {
        SharedPrefs.saveUsername("saved_user");
        SharedPrefs.savePassword("saved_pass");
        // With VR enabled the label reads vr_mode_on; the harness default of disabled gives
        // vr_mode_off, as the next test expects.
        SharedPrefs.saveVRDisabled(false);
        MainMenuActivity menu = menu();
        assertEquals("saved_user", text(menu, R.id.username));
        assertEquals("saved_pass", text(menu, R.id.password));
        assertEquals(menu.getString(R.string.vr_mode_on), text(menu, R.id.vr_mode_button));
    }

    @Test
    public void vrButtonFlipsLabelAndSavesSetting() {
        MainMenuActivity menu = menu();
        Button vr = menu.findViewById(R.id.vr_mode_button);
        assertEquals(menu.getString(R.string.vr_mode_off), vr.getText().toString());
        // Each click flips both the label and the saved setting, so two clicks return to the
        // start.
        vr.performClick();
        assertEquals(menu.getString(R.string.vr_mode_on), vr.getText().toString());
        assertTrue(!SharedPrefs.getVRDisabled());
        vr.performClick();
        assertEquals(menu.getString(R.string.vr_mode_off), vr.getText().toString());
        assertTrue(SharedPrefs.getVRDisabled());
    }

    @Test
    public void loginOpensMainWorldAndSavesLogin() {
        String name = newName();
        PlayerEntity registered = register(name);
        MainMenuActivity menu = menu();
        ((TextView) menu.findViewById(R.id.username)).setText(name);
        ((TextView) menu.findViewById(R.id.password)).setText("secret1");
        menu.findViewById(R.id.loginButton).performClick();
        // Peek leaves the intent queued for the get below, which consumes it.
        waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);

        Intent world = shadowOf(menu).getNextStartedActivity();
        assertEquals(MainWorldActivity.class.getName(), world.getComponent().getClassName());
        // The world screen receives the player as the serializable extra Player, compared by
        // userId.
        assertEquals(registered.userId, ((PlayerEntity) world.getSerializableExtra("Player")).userId);
        assertEquals(name, SharedPrefs.getUsername());
        assertEquals("secret1", SharedPrefs.getPassword());
    }

    private MainMenuActivity refusedLogin(String name, String password) {
        MainMenuActivity menu = menu();
        ((TextView) menu.findViewById(R.id.username)).setText(name);
        ((TextView) menu.findViewById(R.id.password)).setText(password);
        // Here the A button, not the login button, sends the login.
        menu.onKeyUp(Constants.A_BUTTON, key(Constants.A_BUTTON));
        waitFor(() -> text(menu, R.id.error_label).length() > 0);
        assertNull(shadowOf(menu).getNextStartedActivity());
        // The harness saved an empty username, so this shows that a refused login saves nothing.
        assertEquals("", SharedPrefs.getUsername());
        return menu;
    }

    @Test
    public void refusedLoginShowsApiError() {
        String unknown = "nobody_" + newName();
        // The expected text is asked of the API directly, so the test follows whatever message the
        // server gives for that name.
        assertEquals(api().getDeviceLogin(unknown, "", "device", "HASH").errorDesc,
                text(refusedLogin(unknown, "secret1"), R.id.error_label));
        // A wrong password is refused too: the password goes with the login, hashed.
        String name = newName();
        register(name);
        // For a registered name, the message shown for the wrong password matches the API's reply
        // to an empty one.
        assertEquals(api().getDeviceLogin(name, "", "device", "HASH").errorDesc,
                text(refusedLogin(name, "secret2"), R.id.error_label));
    }

    @Test
    public void shortUsernameSignsInToPlayGames() {
        MainMenuActivity menu = menu();
        ((TextView) menu.findViewById(R.id.username)).setText("ann");
        // A three-letter name takes the Play Games path instead of an API login, and a failed
        // sign-in leaves the field unchanged.
        menu.findViewById(R.id.loginButton).performClick();
        // Both the connection at menu start and the one on login fail into resolveConnectionFailure.
        waitFor(() -> ShadowLog.getLogsForTag("ERROR").stream().filter(log -> log.msg.equals("Error Error goes here")).count() == 2);
        assertEquals("ann", text(menu, R.id.username));

        // Once a player is signed in, the same click replaces the field with that player's name
        // and opens no screen.
        Games.setSignedInPlayer("Ann");
        ((TextView) menu.findViewById(R.id.username)).setText("ann");
        menu.findViewById(R.id.loginButton).performClick();
        waitFor(() -> text(menu, R.id.username).equals("Ann"));
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void signedInPlayerShownAtMenuStart() {
        Games.setSignedInPlayer("Bea");
        MainMenuActivity menu = menu();
        waitFor(() -> text(menu, R.id.username).equals("Bea"));
    }

    @Test
    public void registerAndControlsOpenTheirScreens() {
        MainMenuActivity menu = menu();
        // X and the register button both open RegisterActivity; each get consumes its intent, so
        // the second assertion sees a new one.
        menu.onKeyUp(Constants.X_BUTTON, key(Constants.X_BUTTON));
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.registerButton).performClick();
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        menu.onKeyUp(Constants.B_BUTTON, key(Constants.B_BUTTON));
        // Peek leaves B's intent queued, and both queued intents open ControlsActivity, so follow
        // reaches the controls screen either way.
        assertEquals(ControlsActivity.class.getName(),
                shadowOf(menu).peekNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.controlsButton).performClick();
        Activity controls = follow(menu);
        assertTrue(text(controls, R.id.controls_text).contains("Your world"));
        controls.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(controls.isFinishing());
    }

    @Test
    public void volumeKeysStepSavedVolumeAndApplyIt() {
        MainMenuActivity menu = menu();
        // playBackground creates SoundSystem.mp, which the volume keys then adjust.
        SoundSystem.playBackground();
        // From the harness volume of 0.5, each key steps by 0.1: up gives 0.6 and two downs give
        // 0.4, in both the saved value and the player.
        menu.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(0.6f, SharedPrefs.getVolume(), 0.001f);
        assertEquals(0.6f, shadowOf(SoundSystem.mp).getLeftVolume(), 0.001f);
        menu.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        menu.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(0.4f, SharedPrefs.getVolume(), 0.001f);
        assertEquals(0.4f, shadowOf(SoundSystem.mp).getRightVolume(), 0.001f);
    }

    @Test
    public void pushRegistrationStoresErrorWithoutMessagingService() {
        menu();
        // The harness saved an empty id, so seeing Error shows that the failed registration was
        // stored.
        waitFor(() -> SharedPrefs.getGCM().equals("Error"));
        // A failed registration is tried again at the next start.
        menu();
        // Two matching log lines show that the second start did not skip registration because
        // Error was stored.
        waitFor(() -> ShadowLog.getLogsForTag("tag").stream()
                .filter(log -> log.msg.equals("Error :no messaging service here")).count() == 2);
    }
}
