package com.syneno.function.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.absbase.AppContext;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.signature.ObjectKey;
import com.syneno.bean.BitmapBean;
import com.syneno.bean.DateBean;
import com.syneno.bean.Folder;
import com.syneno.bean.ThumbnailBean;
import com.syneno.media.BitmapDecoder;
import com.syneno.media.MediaChecker;
import com.syneno.media.MediaFile;
import com.syneno.media.MediaScanListener;
import com.syneno.media.MediaTypeUtils;
import com.syneno.stats.ExportCounter;
import com.syneno.utils.CameraUtils;
import com.syneno.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Reads the device's pictures and videos from MediaStore for the gallery: items newest first, and
 * albums (MediaStore buckets, or months for the date albums) with their count and newest item as
 * cover. Also saves, deletes and resizes pictures.
 */
public class BitmapLoader {
    /** The longest side a picture is worked on at. */
    public static final int MAX_SIZE = 2048;
    /** The shortest side a picture is worked on at. */
    public static final int SMALLEST_SIZE = 480;
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    private static final long RECENT_MILLIS = 30L * 24 * 60 * 60 * 1000;
    private static final String CAMERA_PATH = "/" + Environment.DIRECTORY_DCIM + "/Camera/";
    private static final String DATE_TAKEN = "datetaken";
    private static final String ORIENTATION = "orientation";
    private static final String BUCKET_ID = "bucket_id";
    private static final String BUCKET_NAME = "bucket_display_name";
    private static final String[] COLUMNS = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE, DATE_TAKEN,
            MediaStore.Files.FileColumns.DATE_MODIFIED, ORIENTATION, BUCKET_ID, BUCKET_NAME};
    private static final String IMAGES = MediaStore.Files.FileColumns.MEDIA_TYPE + "="
            + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    private static final String VIDEOS = MediaStore.Files.FileColumns.MEDIA_TYPE + "="
            + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
    private static final String MEDIA = "(" + IMAGES + " OR " + VIDEOS + ")";
    private static final String GIFS = MediaStore.Files.FileColumns.MIME_TYPE + "='image/gif'";

    // Item lists. A null bucketId means every bucket.

    /** Pictures and videos. */
    public static ArrayList<ThumbnailBean> loadAll(Context context, String bucketId) {
        return loadBucket(context, bucketId, true);
    }

    public static ArrayList<ThumbnailBean> loadImagesInBucket(Context context, String bucketId) {
        return loadBucket(context, bucketId, false);
    }

    /** Pictures, and videos too with includeVideos. */
    public static ArrayList<ThumbnailBean> loadBucket(Context context, String bucketId, boolean includeVideos) {
        return query(context, includeVideos ? MEDIA : IMAGES, bucketId, null);
    }

    public static ArrayList<ThumbnailBean> loadVideosInBucket(Context context, String bucketId) {
        return query(context, VIDEOS, bucketId, null);
    }

    public static ArrayList<ThumbnailBean> loadGifsInBucket(Context context, String bucketId) {
        return query(context, GIFS, bucketId, null);
    }

    /** Pictures of the bucket that lie in the folder path itself or below it. */
    public static ArrayList<ThumbnailBean> loadPathsInBucket(Context context, String bucketId, String path) {
        return query(context, IMAGES + " AND " + MediaStore.Files.FileColumns.DATA + " LIKE ?", bucketId,
                new String[]{path + "/%"});
    }

    /** Pictures and videos changed in the last 30 days. */
    public static ArrayList<ThumbnailBean> loadRecent(Context context, String bucketId) {
        long since = (System.currentTimeMillis() - RECENT_MILLIS) / 1000;
        return query(context, MEDIA + " AND " + MediaStore.Files.FileColumns.DATE_MODIFIED + ">=?", bucketId,
                new String[]{String.valueOf(since)});
    }

    /** Pictures and videos of the camera folder (DCIM/Camera). */
    public static ArrayList<ThumbnailBean> loadCamera(Context context, String bucketId) {
        return query(context, MEDIA + " AND " + MediaStore.Files.FileColumns.DATA + " LIKE ?", bucketId,
                new String[]{"%" + CAMERA_PATH + "%"});
    }

    /** Pictures that carry a date taken (camera shots). */
    public static ArrayList<ThumbnailBean> loadTakenImages(Context context, String bucketId) {
        return query(context, IMAGES + " AND " + DATE_TAKEN + ">0", bucketId, null);
    }

    /** Pictures of one month; monthKey is a date album's id (yyyy-MM). */
    public static ArrayList<ThumbnailBean> loadDateImages(Context context, String monthKey) {
        ArrayList<ThumbnailBean> result = new ArrayList<>();
        for (ThumbnailBean item : query(context, IMAGES, null, null)) {
            if (monthKey(item.getDate()).equals(monthKey)) {
                result.add(item);
            }
        }
        return result;
    }

    // Albums

    /** Albums of pictures: the folder pages this pairs with (types 0 and 3) list pictures only. */
    public static ArrayList<Folder> loadAllFolders(Context context) {
        return loadFolders(context, false);
    }

    public static ArrayList<Folder> loadImageFolders(Context context) {
        return loadFolders(context, false);
    }

    /** Albums of pictures; videos count only with includeVideos. */
    public static ArrayList<Folder> loadFolders(Context context, boolean includeVideos) {
        return group(query(context, includeVideos ? MEDIA : IMAGES, null, null), false);
    }

    public static ArrayList<Folder> loadVideoFolders(Context context) {
        return group(query(context, VIDEOS, null, null), false);
    }

    /** Albums of pictures that carry a date taken. */
    public static ArrayList<Folder> loadTakenFolders(Context context) {
        return group(query(context, IMAGES + " AND " + DATE_TAKEN + ">0", null, null), false);
    }

    /** Every album but the camera folder's; videos count only with includeVideos. */
    public static ArrayList<Folder> loadOtherFolders(Context context, boolean includeVideos) {
        return group(query(context, (includeVideos ? MEDIA : IMAGES) + " AND " + MediaStore.Files.FileColumns.DATA
                + " NOT LIKE ?", null, new String[]{"%" + CAMERA_PATH + "%"}), false);
    }

    /** One album per month of the pictures, named by the month. */
    public static ArrayList<Folder> loadDateFolders(Context context) {
        return group(query(context, IMAGES, null, null), true);
    }

    // Single items

    /** The picture at uri (a content or file uri) as a bean with its path, type and rotation. */
    public static BitmapBean load(Context context, Uri uri) {
        BitmapBean bean = new BitmapBean();
        bean.uri = uri;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    bean.path = getString(cursor, MediaStore.MediaColumns.DATA);
                    bean.type = MediaTypeUtils.getMediaType(getString(cursor, MediaStore.MediaColumns.MIME_TYPE));
                    bean.degree = (int) getLong(cursor, ORIENTATION);
                    bean.id = (int) getLong(cursor, MediaStore.MediaColumns._ID);
                    bean.dateTaken = getLong(cursor, DATE_TAKEN);
                }
            }
        } else {
            bean.path = uri.getPath();
        }
        if (bean.path != null) {
            if (bean.type == 0) {
                MediaFile.MediaFileType fileType = MediaFile.getFileType(bean.path);
                bean.type = fileType != null ? fileType.fileType : MediaChecker.TYPE_IMAGE;
            }
            if (bean.degree == 0 && !MediaChecker.isVideo(bean.type)) {
                bean.degree = exifDegree(bean.path);
            }
            bean.date = bean.dateTaken > 0 ? bean.dateTaken : new File(bean.path).lastModified();
        }
        return bean;
    }

    /**
     * Saves a copy of the picture at uri into the app's export folder, under the file name of path
     * (a time-stamped name when path is null), and has the media scanner add it.
     */
    public static void processImage(Context context, Uri uri, String path) throws IOException {
        String name = path != null ? new File(path).getName() : FileUtils.FILE_PREFIX + formatName(System.currentTimeMillis()) + ".jpg";
        File target = new File(ExportCounter.getExportDir(), name);
        target.getParentFile().mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        CameraUtils.scanMedia(context, target, null, null);
    }

    /**
     * Saves the bitmap as a JPEG under dir/name, then has the media scanner add it and tells
     * callback. Returns false, without calling back, when the file could not be written.
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String dir, String name,
                                     CameraUtils.ScanCallback callback) {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        if (!BitmapDecoder.saveToFile(bitmap, file.getAbsolutePath(), 100)) {
            return false;
        }
        CameraUtils.scanMedia(context, file, "image/jpeg", callback);
        return true;
    }

    /** The time as yyyyMMdd_HHmmss, for file names. */
    public static String formatName(long time) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(time));
    }

    /** A new bitmap: the source turned by degree and scaled to width x height. */
    public static Bitmap resize(Bitmap bitmap, int degree, int width, int height, boolean filter) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        boolean turned = degree % 180 != 0;
        int sourceWidth = turned ? bitmap.getHeight() : bitmap.getWidth();
        int sourceHeight = turned ? bitmap.getWidth() : bitmap.getHeight();
        matrix.postScale((float) width / sourceWidth, (float) height / sourceHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, filter);
    }

    /** A Glide request for the item's picture, cached under its path and modification date. */
    public static RequestBuilder<Bitmap> createRequest(ThumbnailBean item) {
        return Glide.with(AppContext.getContext()).asBitmap().load(item.getUri())
                .signature(new ObjectKey(item.getPath() + "@" + item.getDateModified()));
    }

    /** Loads the request into Glide's caches without showing it. */
    public static void preload(RequestBuilder<Bitmap> request) {
        request.preload();
    }

    // Deleting

    /**
     * Deletes the files one by one, telling listener about each and then the overall result.
     * removeFromStore also deletes their MediaStore rows; otherwise the media scanner is asked to
     * look at the paths again.
     */
    public static void deleteFiles(Context context, ArrayList<String> paths, MediaScanListener<ThumbnailBean> listener,
                                   boolean removeFromStore) {
        boolean all = true;
        for (String path : paths) {
            boolean deleted = new File(path).delete();
            if (deleted) {
                if (removeFromStore) {
                    context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                            MediaStore.Files.FileColumns.DATA + "=?", new String[]{path});
                } else {
                    CameraUtils.scanMedia(context, new File(path), null, null);
                }
            }
            all &= deleted;
            ThumbnailBean item = new ThumbnailBean();
            item.setPath(path);
            listener.onItemProcessed(item, deleted);
        }
        listener.onFinished(all);
    }

    /** Deletes every picture and video of the album; returns how many were deleted. */
    public static int deleteFolderFiles(Context context, Folder folder, MediaScanListener<ThumbnailBean> listener) {
        int count = 0;
        boolean all = true;
        for (ThumbnailBean item : loadAll(context, folder.getBucketId())) {
            boolean deleted = new File(item.getPath()).delete();
            if (deleted) {
                context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{item.getPath()});
                count++;
            }
            all &= deleted;
            listener.onItemProcessed(item, deleted);
        }
        listener.onFinished(all);
        return count;
    }

    // MediaStore

    private static ArrayList<ThumbnailBean> query(Context context, String selection, String bucketId,
                                                  String[] args) {
        ArrayList<String> selectionArgs = new ArrayList<>();
        if (args != null) {
            java.util.Collections.addAll(selectionArgs, args);
        }
        if (bucketId != null) {
            selection = selection + " AND " + BUCKET_ID + "=?";
            selectionArgs.add(bucketId);
        }
        ArrayList<ThumbnailBean> result = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), COLUMNS,
                selection, selectionArgs.toArray(new String[0]),
                MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC")) {
            if (cursor == null) return result;
            while (cursor.moveToNext()) {
                result.add(toThumbnail(cursor));
            }
        }
        return result;
    }

    private static ThumbnailBean toThumbnail(Cursor cursor) {
        ThumbnailBean item = new ThumbnailBean();
        long id = getLong(cursor, MediaStore.Files.FileColumns._ID);
        int type = MediaTypeUtils.getMediaType(getString(cursor, MediaStore.Files.FileColumns.MIME_TYPE));
        if (type == 0) {
            type = getLong(cursor, MediaStore.Files.FileColumns.MEDIA_TYPE) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                    ? MediaChecker.TYPE_VIDEO : MediaChecker.TYPE_IMAGE;
        }
        Uri base = MediaChecker.isVideo(type) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        item.setId((int) id);
        item.setMediaId((int) id);
        item.setUri(ContentUris.withAppendedId(base, id));
        item.setPath(getString(cursor, MediaStore.Files.FileColumns.DATA));
        item.setType(type);
        item.setMediaType(type);
        item.setDegree((int) getLong(cursor, ORIENTATION));
        item.setDateTaken(getLong(cursor, DATE_TAKEN));
        item.setDateModified(getLong(cursor, MediaStore.Files.FileColumns.DATE_MODIFIED) * 1000);
        // Date source 1: the date taken; otherwise the date modified.
        item.setDateSource(item.getDateTaken() > 0 ? 1 : 0);
        item.setDate(item.getDateSource() == 1 ? item.getDateTaken() : item.getDateModified());
        item.setBucketId(getString(cursor, BUCKET_ID));
        item.setBucketName(getString(cursor, BUCKET_NAME));
        return item;
    }

    /** Albums in the order of their newest items: buckets, or months when byMonth. */
    private static ArrayList<Folder> group(ArrayList<ThumbnailBean> items, boolean byMonth) {
        LinkedHashMap<String, Folder> folders = new LinkedHashMap<>();
        for (ThumbnailBean item : items) {
            String key = byMonth ? monthKey(item.getDate()) : item.getBucketId();
            Folder folder = folders.get(key);
            if (folder == null) {
                String name = byMonth ? new DateBean(item.getDate()).getMonthText() : item.getBucketName();
                String path = byMonth || item.getPath() == null ? "" : new File(item.getPath()).getParent();
                folder = new Folder(key, name, path);
                folder.setCover(item);
                folders.put(key, folder);
            }
            folder.setCount(folder.getCount() + 1);
        }
        return new ArrayList<>(folders.values());
    }

    private static String monthKey(long time) {
        return new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date(time));
    }

    private static int exifDegree(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getString(index) : null;
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getLong(index) : 0;
    }
}
