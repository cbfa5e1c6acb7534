package com.syneno.media;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/** Tells a file's media type from its name's extension. */
public class MediaFile {

    public static class MediaFileType {
        public final int fileType;
        public final String mimeType;

        MediaFileType(int fileType, String mimeType) {
            this.fileType = fileType;
            this.mimeType = mimeType;
        }
    }

    /** The type of the file at path, or null when its extension is not an image or video one. */
    public static MediaFileType getFileType(String path) {
        if (path == null) return null;
        int dot = path.lastIndexOf('.');
        if (dot < 0) return null;
        String extension = path.substring(dot + 1).toLowerCase(Locale.US);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        int type = MediaTypeUtils.getMediaType(mimeType);
        return type == 0 ? null : new MediaFileType(type, mimeType);
    }
}
