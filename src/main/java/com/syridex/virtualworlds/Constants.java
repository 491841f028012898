/*
 * Holds app-wide constants: the controller key codes that the menu activities compare against the
 * keyCode in onKeyUp, world sizes and floor height, texture settings, and feature flags.
 */
package com.syridex.virtualworlds;

/**
 * This class contains the custom, configurable settings for the app: controller key codes, world
 * sizes and other configurable scene elements.
 */
public class Constants {
    public static final int RIGHT_SHOULDER_1 = 103;
    public static final int RIGHT_SHOULDER_2 = 105;
    public static final int LEFT_SHOULDER_1 = 102;
    public static final int LEFT_SHOULDER_2 = 104;

    public static final int LEFT_SHOULDER_3 = 110;
    public static final int RIGHT_SHOULDER_3 = 106;

    public static final int A_BUTTON = 96;
    public static final int B_BUTTON = 97;
    public static final int X_BUTTON = 99;
    /**
     * Both this code and Y_BUTTON count as the Y button, because each menu's onKeyUp finishes the
     * activity on either one.
     */
    public static final int Y_BUTTON_2 = 100;
    public static final int Y_BUTTON = 98;

    public static final boolean SINGLE_LOOK = false;

    public static final float MAIN_WORLD_SIZE = 5000.0f;

    public static final float YOUR_WORLD_SIZE = 100.0f;

    public static final float FLOOR = 0.0f;

    public static final float MAIN_WORLD_PLACEMARKER = 12.5f;

    public static final int TEXTURE_SIZE = 8;

    // Number of textures we used in our textures files.
    public static final int TEXTURE_COUNT = 38;

    public static final boolean LOGGING = true;

}
