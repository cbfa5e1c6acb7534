// Stand-in for the private SDK class com.android.absbase.utils.UrlUtils: the file name a URL
// ends in.
package com.android.absbase.utils;

import android.net.Uri;
import android.text.TextUtils;

public class UrlUtils {
    /** The last path segment of {@code url}, or null when it has none. */
    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String name = Uri.parse(url).getLastPathSegment();
        return TextUtils.isEmpty(name) ? null : name;
    }
}
