package com.syneno.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.syneno.bean.ThumbnailBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /** The paths of the items, in order. */
    public static ArrayList<String> toPaths(ArrayList<ThumbnailBean> thumbnails) {
        ArrayList<String> paths = new ArrayList<>(thumbnails.size());
        for (ThumbnailBean thumbnail : thumbnails) {
            paths.add(thumbnail.getPath());
        }
        return paths;
    }

    /**
     * File helpers over plain paths. ROOT_DIR is the folder the app saves its pictures in, and
     * FILE_PREFIX starts the names of the files it saves there.
     */
    public static final String ROOT_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            .getAbsolutePath() + File.separator + "Syneno";
    public static final String FILE_PREFIX = "IMG_";

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean delete(String path) {
        return path != null && new File(path).delete();
    }

    /** The part after the last '/', for a path or a URL (query left out). */
    public static String getFileName(String path) {
        if (path == null) return null;
        int query = path.indexOf('?');
        if (query >= 0) path = path.substring(0, query);
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The path before the last '/', or null when there is none. */
    public static String getParentPath(String path) {
        if (path == null) return null;
        int slash = path.lastIndexOf('/');
        return slash > 0 ? path.substring(0, slash) : null;
    }

    /** Copies the file into dir under its own name, making dir when needed. */
    public static void copyToDir(String path, String dir) throws IOException {
        File target = new File(dir, getFileName(path));
        target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        }
    }

    /** Moves the file into dir under its own name, copying when a rename is not possible. */
    public static boolean moveFile(String path, String dir) {
        File source = new File(path);
        File target = new File(dir, source.getName());
        target.getParentFile().mkdirs();
        if (source.renameTo(target)) return true;
        try {
            copyToDir(path, dir);
            return source.delete();
        } catch (IOException e) {
            return false;
        }
    }

    /** Unpacks a zip file into dir. Entries that would land outside dir are skipped. */
    public static void unpackFile(String zipPath, String dir) throws IOException {
        File root = new File(dir);
        root.mkdirs();
        String rootPath = root.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(root, entry.getName());
                if (!file.getCanonicalPath().startsWith(rootPath)) continue;
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        copy(zip, out);
                    }
                }
            }
        }
    }

    /** Asks the media scanner to add the file to MediaStore. */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
