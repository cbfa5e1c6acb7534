/*
 * add() writes a real file and inserts its row through the content resolver, which reaches this
 * provider's insert. Queries, deletes and updates run on an in-memory SQLite table; where()
 * narrows the selection to one _id when the uri ends in a number.
 */
package com.syneno.function.gallery;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device's MediaStore for tests: one table of files under the "media" authority, queried with
 * the selection the app gives, so BitmapLoader reads the rows a test adds through add().
 */
public class MediaStoreRows extends ContentProvider {
    /**
     * Created in onCreate, so the table lives only as long as this provider instance.
     */
    private SQLiteDatabase db;

    /** Registers the provider; call once per test before the screen loads. */
    public static void install() {
        // Registering under MediaStore.AUTHORITY routes every MediaStore uri the app resolves to
        // this class.
        Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
    }

    /** A real file under bucket's folder and its row; returns the row's content uri. */
    public static Uri add(String bucket, String name, String mime, long date) throws IOException {
        // The file lives in the app's external files folder, in a subfolder named after the
        // bucket.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), bucket);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file's own name is written into it, so the file exists and is not empty.
            out.write(name.getBytes());
        }
        // Any mime type starting with "video" is stored as a video; every other type is stored as
        // an image.
        boolean video = mime.startsWith("video");
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("mime_type", mime);
        values.put("media_type", video ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        values.put("datetaken", date);
        // datetaken stays in milliseconds, while date_modified is stored in seconds.
        values.put("date_modified", date / 1000);
        // Rows with the same bucket name share a bucket_id, which is that name's hashCode as a
        // string.
        values.put("bucket_id", String.valueOf(bucket.hashCode()));
        values.put("bucket_display_name", bucket);
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Files.getContentUri("external"), values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // orientation defaults to 0, so add() does not need to set it.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, mime_type TEXT,"
                + " media_type INTEGER, datetaken INTEGER, date_modified INTEGER, orientation INTEGER DEFAULT 0,"
                + " bucket_id TEXT, bucket_display_name TEXT)");
        return true;
    }

    /** An item uri (…/media/7) selects its row, a collection uri the whole table. */
    private String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        // Only an all-digit last segment counts as an id.
        if (last == null || !last.matches("\\d+")) {
            return selection;
        }
        String byId = "_id=" + ContentUris.parseId(uri);
        // For …/7 with selection "mime_type=?" this gives "(mime_type=?) AND _id=7"; the brackets
        // keep an OR inside the selection from escaping the id check.
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Rows are neither grouped nor filtered by having; the given sort order is passed through.
        return db.query("files", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Whatever uri was given, the result is an Images uri with the new row's id appended.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, db.insert("files", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("files", where(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("files", values, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
