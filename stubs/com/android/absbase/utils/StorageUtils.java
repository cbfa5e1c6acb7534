// Stand-in for the private SDK class com.android.absbase.utils.StorageUtils: the path of an app
// folder, made when missing.
package com.android.absbase.utils;

import android.content.Context;

import java.io.File;

public class StorageUtils {
    /**
     * The folder {@code name} under the app's external files folder when {@code preferExternal}
     * and that folder is there, else under its internal files folder.
     */
    public static String getDirPath(Context context, String name, boolean preferExternal) {
        File base = preferExternal ? context.getExternalFilesDir(null) : null;
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = name == null || name.isEmpty() ? base : new File(base, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
