// Stand-in for the private SDK class com.android.absbase.utils.Preferences (the code also names it
// Prefs, PrefUtils, PrefsUtils, PreferenceStore, SharedPrefUtils, SpUtils and PrefStore): the
// app's default SharedPreferences, and named ones.
package com.android.absbase.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.absbase.AppContext;

public class Preferences {
    private static Preferences instance;

    private final Context context;
    private final SharedPreferences preferences;

    private Preferences(Context context) {
        this.context = context;
        this.preferences = getPreferences(context.getPackageName() + "_preferences");
    }

    public static synchronized Preferences getInstance() {
        // Bound to the current application's context, which a new test run replaces.
        if (instance == null || instance.context != AppContext.getContext()) {
            instance = new Preferences(AppContext.getContext());
        }
        return instance;
    }

    public static SharedPreferences getPreferences(String name) {
        return AppContext.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
