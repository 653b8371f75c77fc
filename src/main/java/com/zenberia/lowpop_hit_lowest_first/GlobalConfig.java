/*
 * Holds preference key names and a shared static SharedPreferences slot, plus two helpers that
 * fetch system services from the given Context: one reports the default display's size in pixels,
 * the other vibrates the device.
 */
package com.zenberia.lowpop_hit_lowest_first;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class GlobalConfig {

    /**
     * Starts as null and is not assigned in this class, so it must be set before use.
     */
    public static SharedPreferences settings;
    public static final String PREF = "myPref";
    public static final String PREF_KEY_POINTS = "key_points";
    public static final String PREF_SCORE = "score";

    public static DisplayMetrics getScreenWidthHeightInPixel(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * vibeVal is the vibration length in milliseconds, as Vibrator.vibrate(long) expects.
     */
    public static void doVibrate(Context context, long vibeVal) {
        Vibrator vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Skips vibrating when the Context returns no vibrator service.
        if (vibe != null) {
            vibe.vibrate(vibeVal);
        }
    }

}
