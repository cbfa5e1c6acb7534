// Stand-in for the private SDK class com.android.absbase.utils.FileUtils (the code also names it
// FileHelper): file existence and deletion.
package com.android.absbase.utils;

import java.io.File;

public class FileUtils {
    /** True when {@code path} names an existing file or folder; false for null or empty. */
    public static boolean exists(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    /** True when {@code path} names an existing plain file. */
    public static boolean isFileExists(String path) {
        return path != null && !path.isEmpty() && new File(path).isFile();
    }

    /** Deletes a file; false when there was none or it could not be deleted. */
    public static boolean delete(File file) {
        return file != null && file.delete();
    }

    public static boolean deleteFile(File file) {
        return delete(file);
    }
}
