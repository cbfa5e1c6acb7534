package com.syneno.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.absbase.AppContext;

import java.io.File;

/**
 * The app's working folders, under its external files folder (its internal one when there is no
 * external storage): downloads, fonts and their unpacked files, tab icons, sticker packs and apks,
 * tutorial videos. prepare makes them. savePath remembers, per share target name, the last path
 * shared to it.
 */
public class AppPaths {
    private static final String ROOT = root(AppContext.getContext());

    public static final String DOWNLOAD_DIR = ROOT + File.separator + "download";
    public static final String FONT_DIR = ROOT + File.separator + "font";
    public static final String FONT_UNPACK_DIR = FONT_DIR + File.separator + "unpack";
    public static final String ICON_DIR = ROOT + File.separator + "icon";
    public static final String stickerDir = ROOT + File.separator + "sticker";
    public static final String apkDir = ROOT + File.separator + "apk";
    public static final String tutorialDir = ROOT + File.separator + "tutorial";

    private static AppPaths instance;

    private final SharedPreferences preferences;

    private AppPaths(Context context) {
        preferences = context.getSharedPreferences("app_paths", Context.MODE_PRIVATE);
    }

    public static synchronized AppPaths getInstance() {
        if (instance == null) {
            instance = new AppPaths(AppContext.getContext());
        }
        return instance;
    }

    /** Makes every folder that does not exist yet. */
    public void prepare() {
        for (String dir : new String[]{DOWNLOAD_DIR, FONT_DIR, FONT_UNPACK_DIR, ICON_DIR, stickerDir, apkDir, tutorialDir}) {
            new File(dir).mkdirs();
        }
    }

    public void savePath(String name, String path) {
        preferences.edit().putString(name, path).apply();
    }

    private static String root(Context context) {
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }
}
