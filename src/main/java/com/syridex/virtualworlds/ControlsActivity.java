/*
 * Shows the controls layout and closes the activity when either Y button is released.
 */
package com.syridex.virtualworlds;

import android.os.Bundle;
import android.view.KeyEvent;

import com.syridex.virtualworlds.Base.ControllerActivity;

/**
 * Shows the game's controls for the menu, the main world and your world.
 */
public class ControlsActivity extends ControllerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_controls);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case Constants.Y_BUTTON:
            case Constants.Y_BUTTON_2:
                finish();
                break;
        }
        // False is returned for every key, the Y buttons included, so no key release is reported
        // as handled.
        return false;
    }
}
