/*
 * Drives RegisterActivity through a full registration reached from the main menu and back, the
 * form checks made before any request, and a name the API refuses. The fill helper launches a
 * fresh screen on each call and reads the error label right after the click. It therefore sees
 * only checks that happen at once, and API errors need waitFor.
 */
package com.syridex.virtualworlds;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.syridex.virtualworlds.Base.SharedPrefs;
import com.syridex.virtualworlds.Database.PlayerEntity;
import com.syridex.virtualworlds.Rendering.MainWorldActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppHarness {

    /**
     * Holds the screen that the last fill or launch opened, which later assertions inspect.
     */
    private RegisterActivity screen;

    private String fill(String username, String password, String confirm) {
        screen = launch(RegisterActivity.class, new Intent());
        ((TextView) screen.findViewById(R.id.username)).setText(username);
        ((TextView) screen.findViewById(R.id.password)).setText(password);
        ((TextView) screen.findViewById(R.id.password_confirm)).setText(confirm);
        ((TextView) screen.findViewById(R.id.email)).setText("a@example.com");
        screen.findViewById(R.id.registerButton).performClick();
        return ((TextView) screen.findViewById(R.id.error_label)).getText().toString();
    }

    @Test
    public void registeredPlayerReturnsToMenuWhichOpensMainWorld() {
        String name = newName();
        MainMenuActivity menu = launch(MainMenuActivity.class, new Intent());
        menu.findViewById(R.id.registerButton).performClick();
        // The request intent is kept for receiveResult below; follow then consumes the started
        // intent and opens the register screen.
        Intent request = shadowOf(menu).peekNextStartedActivityForResult().intent;
        screen = (RegisterActivity) follow(menu);
        ((TextView) screen.findViewById(R.id.username)).setText(name);
        ((TextView) screen.findViewById(R.id.password)).setText("secret1");
        ((TextView) screen.findViewById(R.id.password_confirm)).setText("secret1");
        ((TextView) screen.findViewById(R.id.email)).setText("a@example.com");
        // The A button with a null event submits the form just as the register button does.
        screen.onKeyUp(Constants.A_BUTTON, null);
        // The screen finishes once the API reply has been handled, so the test waits for it.
        waitFor(() -> screen.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        PlayerEntity player = (PlayerEntity) result.getSerializableExtra("Player");
        assertEquals(name, player.username);
        assertEquals(name, SharedPrefs.getUsername());
        assertEquals("secret1", SharedPrefs.getPassword());
        assertEquals("a@example.com", SharedPrefs.getEmail());

        // Handing the result back makes the menu open MainWorldActivity with the same player.
        shadowOf(menu).receiveResult(request, Activity.RESULT_OK, result);
        Intent world = shadowOf(menu).getNextStartedActivity();
        assertEquals(MainWorldActivity.class.getName(), world.getComponent().getClassName());
        assertEquals(player.userId, ((PlayerEntity) world.getSerializableExtra("Player")).userId);
    }

    @Test
    public void formChecksShowTheirMessages() {
        // abc and bob are three characters, refused as password and as username; the messages are
        // compared with their spelling exactly as shown.
        assertEquals("Password to short", fill(newName(), "abc", "abc"));
        assertEquals("Passwords do not match", fill(newName(), "secret1", "secret2"));
        assertEquals("Username to short", fill("bob", "secret1", "secret1"));
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void takenUsernameShowsApiError() {
        String name = newName();
        register(name);
        // Registering the same name twice yields the API's error text, which the screen must show
        // verbatim.
        String taken = register(name).errorDesc;
        fill(name, "secret1", "secret1");
        TextView error = screen.findViewById(R.id.error_label);
        waitFor(() -> error.getText().length() > 0);
        assertEquals(taken, error.getText().toString());
        assertTrue(!screen.isFinishing());
    }
}
