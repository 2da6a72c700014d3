package com.zalberen.emojimaker.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Tells ServiceFloating whether WhatsApp, the app the stickers are made for, is in the foreground.
 * ActivityManager reports the foreground process on each check, so prepare and load have nothing
 * to set up beforehand.
 */
public class ForegroundAppChecker {
    private static final String WHATSAPP = "com.whatsapp";

    public static void prepare(Context context) {
    }

    public static void load(Context context) {
    }

    /**
     * True while WhatsApp's process is a foreground process in ActivityManager's list.
     */
    public static boolean shouldShowIcon(ActivityManager activityManager, Context context) {
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && WHATSAPP.equals(process.processName)) {
                return true;
            }
        }
        return false;
    }
}
