package com.syneno.media;

/**
 * The media types the beans carry: 1 a GIF, 3 a still image, 4 a video. A GIF counts as an image
 * and, for the selection limits, with the videos.
 */
public class MediaChecker {
    public static final int TYPE_GIF = 1;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_VIDEO = 4;

    public static boolean isImage(int type) {
        return type == TYPE_IMAGE || type == TYPE_GIF;
    }

    public static boolean isVideo(int type) {
        return type == TYPE_VIDEO;
    }

    /** A type the gallery can pick: an image or a video. */
    public static boolean isTargetType(int type) {
        return isImage(type) || isVideo(type);
    }

    /** Throws IllegalArgumentException for a type that is not a pickable media type. */
    public static void checkMedia(int type) {
        if (!isTargetType(type)) {
            throw new IllegalArgumentException("not a media type: " + type);
        }
    }
}
