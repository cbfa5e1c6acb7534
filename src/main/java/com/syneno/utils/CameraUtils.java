package com.syneno.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.syneno.media.MediaChecker;
import com.syneno.media.MediaFile;

import java.io.File;
import java.io.IOException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Where camera and editor output goes, and how it reaches the system gallery. */
public class CameraUtils {

    /** Called once the media scanner has added a file; uri is null when it could not. */
    public interface ScanCallback {
        void onScanCompleted(String path, Uri uri, int scanType);
    }

    /** The folder photos are saved in. */
    public static String getPhotoDir() {
        return FileUtils.ROOT_DIR;
    }

    /**
     * A new, not yet existing file named by the time: type 1 a JPEG photo, any other type an MP4.
     * temporary puts it in the app's cache folder instead of the photo folder.
     */
    public static File createOutputFile(Context context, int type, boolean temporary) {
        File dir = temporary ? context.getCacheDir() : new File(getPhotoDir());
        dir.mkdirs();
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return type == 1 ? new File(dir, "IMG_" + time + ".jpg") : new File(dir, "VID_" + time + ".mp4");
    }

    /**
     * Copies the file into the photo folder with the extension of mimeType (image/gif gives .gif,
     * anything else .mp4) and returns the copy.
     */
    public static File copyToGallery(Context context, File file, String mimeType) throws IOException {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        File target = new File(getPhotoDir(), base + ("image/gif".equals(mimeType) ? ".gif" : ".mp4"));
        if (!target.equals(file)) {
            target.getParentFile().mkdirs();
            try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        }
        return target;
    }

    /** Has the media scanner add the file (mimeType may be null) and tells callback with scan type 0. */
    public static void scanMedia(Context context, File file, String mimeType, final ScanCallback callback) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
                mimeType == null ? null : new String[]{mimeType}, (path, uri) -> {
                    if (callback != null) {
                        callback.onScanCompleted(path, uri, 0);
                    }
                });
    }

    public static boolean isVideoPath(String path) {
        MediaFile.MediaFileType type = MediaFile.getFileType(path);
        return type != null && MediaChecker.isVideo(type.fileType);
    }

    public static boolean isGifPath(String path) {
        MediaFile.MediaFileType type = MediaFile.getFileType(path);
        return type != null && type.fileType == MediaChecker.TYPE_GIF;
    }
}
