package com.syneno.stats;

import com.android.absbase.utils.Preferences;

/**
 * Counters of the user's work kept in the app's preferences.
 */
public class AppStats {

    private static final String KEY_SAVE_COUNT = "save_count";

    public static int getSaveCount() {
        return Preferences.getInstance().getInt(KEY_SAVE_COUNT, 0);
    }

    public static void setSaveCount(int count) {
        Preferences.getInstance().putInt(KEY_SAVE_COUNT, count);
    }
}
