package com.syneno.media;

import java.util.Locale;

public class MediaTypeUtils {

    /** The MediaChecker type of a MIME type such as image/png; 0 for anything else. */
    public static int getMediaType(String mimeType) {
        if (mimeType == null) return 0;
        String mime = mimeType.toLowerCase(Locale.US);
        if (mime.equals("image/gif")) return MediaChecker.TYPE_GIF;
        if (mime.startsWith("image/")) return MediaChecker.TYPE_IMAGE;
        if (mime.startsWith("video/")) return MediaChecker.TYPE_VIDEO;
        return 0;
    }
}
