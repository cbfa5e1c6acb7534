/*
 * Tests whether a Uri's string form starts with the file scheme, ignoring case.
 */
package com.syneno.utils;

import android.net.Uri;

import java.util.Locale;

public class FileUriUtils {

    public static boolean isFileUri(Uri uri) {
        return uri.toString().toLowerCase(Locale.getDefault()).startsWith("file://");
    }
}
