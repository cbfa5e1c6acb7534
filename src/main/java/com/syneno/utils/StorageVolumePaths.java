package com.syneno.utils;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageVolumePaths {

    /**
     * The root paths of the mounted storage volumes, the primary one first, read off the app's
     * external files folder on each volume (".../Android/data/<package>/files").
     */
    public static List<String> getVolumePaths(Context context) {
        List<String> paths = new ArrayList<>();
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir == null) continue;
            String path = dir.getAbsolutePath();
            int end = path.indexOf(File.separator + "Android" + File.separator + "data");
            if (end > 0) {
                paths.add(path.substring(0, end));
            }
        }
        return paths;
    }
}
