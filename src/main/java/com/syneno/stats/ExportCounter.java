/*
 * Static accessors over one SharedPreferences file: every getter rereads it with a default of
 * zero, an empty string or false, and every setter saves with apply, which writes to disk in the
 * background. Counts change only through the setters, so callers read, add and write back
 * themselves; getInstance returns a lazily made shared object, while the accessors need none.
 */
package com.syneno.stats;

import android.content.SharedPreferences;

import com.android.absbase.utils.Preferences;
import com.syneno.utils.FileUtils;

/**
 * The usage counts the rate prompt reads (launches, takes, edits, shares, exports), kept in
 * SharedPreferences, with the share screen's cached image uris ('#'-joined) and the privacy flag.
 */
public class ExportCounter {
    private static final String PREFS_NAME = "export_counter";
    private static final String KEY_OPEN = "open_count";
    private static final String KEY_TAKE = "take_count";
    private static final String KEY_EDIT = "edit_count";
    private static final String KEY_SHARE = "share_count";
    private static final String KEY_EXPORT = "export_count";
    private static final String KEY_CACHED_URIS = "cached_uris";
    private static final String KEY_PRIVACY_ACCEPTED = "privacy_accepted";

    private static ExportCounter instance;

    private ExportCounter() {
    }

    /**
     * Synchronized so that two threads cannot each create an instance.
     */
    public static synchronized ExportCounter getInstance() {
        if (instance == null) {
            instance = new ExportCounter();
        }
        return instance;
    }

    /**
     * Looked up on every call rather than kept in a field.
     */
    private static SharedPreferences prefs() {
        return Preferences.getPreferences(PREFS_NAME);
    }

    /** The folder the app exports its pictures to. */
    public static String getExportDir() {
        return FileUtils.ROOT_DIR;
    }

    public static int getOpenCount() {
        return prefs().getInt(KEY_OPEN, 0);
    }

    /**
     * Overwrites the stored count; incrementing is the caller's job.
     */
    public static void setOpenCount(int count) {
        prefs().edit().putInt(KEY_OPEN, count).apply();
    }

    /** True until the app has been launched a second time. */
    public static boolean isFirstLaunch() {
        // Depends on the stored count already including the current launch: a stored 0 or 1 reads
        // as a first launch, and 2 or more does not.
        return getOpenCount() <= 1;
    }

    public static int getTakeCount() {
        return prefs().getInt(KEY_TAKE, 0);
    }

    public static int getEditCount() {
        return prefs().getInt(KEY_EDIT, 0);
    }

    public static int getShareCount() {
        return prefs().getInt(KEY_SHARE, 0);
    }

    public static void setShareCount(int count) {
        prefs().edit().putInt(KEY_SHARE, count).apply();
    }

    public static int getExportCount() {
        return prefs().getInt(KEY_EXPORT, 0);
    }

    public static void setExportCount(int count) {
        prefs().edit().putInt(KEY_EXPORT, count).apply();
    }

    public static String getCachedUris() {
        // Defaults to an empty string when nothing has been stored.
        return prefs().getString(KEY_CACHED_URIS, "");
    }

    public static void setCachedUris(String uris) {
        prefs().edit().putString(KEY_CACHED_URIS, uris).apply();
    }

    /**
     * The flag can only be set; no method here clears it.
     */
    public static void markPrivacyAccepted() {
        prefs().edit().putBoolean(KEY_PRIVACY_ACCEPTED, true).apply();
    }

    public static boolean isPrivacyAccepted() {
        // False until markPrivacyAccepted has run.
        return prefs().getBoolean(KEY_PRIVACY_ACCEPTED, false);
    }
}
