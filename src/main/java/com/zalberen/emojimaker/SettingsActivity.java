package com.zalberen.emojimaker;

/**
 * Holds the settings flag that AutoStartService sets when the app was started at boot.
 */
public class SettingsActivity {
    public static boolean startedOnBoot = false;
}
