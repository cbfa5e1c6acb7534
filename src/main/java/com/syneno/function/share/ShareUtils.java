/*
 * Pads a non-square image onto a white square, saves it to the media store and records its URI
 * through ExportCounter. Later, saveCachedImages splits the recorded URIs, passes each with its
 * file path to BitmapLoader.processImage and clears the record. Square images are returned
 * untouched.
 */
package com.syneno.function.share;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.absbase.AppContext;
import com.syneno.function.util.BitmapLoader;
import com.syneno.stats.ExportCounter;

import java.io.IOException;
import java.io.InputStream;

public class ShareUtils {

    /**
     * Returns the input uri for a square image, or the new media-store uri for a padded one. It
     * falls back to the input uri if insertion gave nothing, and returns null on an IOException.
     */
    public static Uri compressToSquare(Uri uri) {
        try {
            InputStream input = AppContext.getContext().getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass reads the size without decoding pixels; that stream is then
            // spent, so each branch opens a fresh one for the full decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, options);
            input.close();

            int width = options.outWidth;
            int height = options.outHeight;
            // Example: 1200 by 800 gives 1.5 and takes the wide branch, which makes a 1200-pixel
            // square and draws the image 200 pixels down, leaving equal white bands above and
            // below.
            float wh = width * 1.0f / height;
            if (wh != 1.0f) {
                if (wh > 1.0f) {//宽图
                    input = AppContext.getContext().getContentResolver().openInputStream(uri);
                    options.inJustDecodeBounds = false;
                    Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
                    input.close();

                    Bitmap whiteBG = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(whiteBG);
                    canvas.drawColor(Color.WHITE);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setFilterBitmap(true);
                    canvas.drawBitmap(bitmap, 0, (width - height) / 2, paint);
                    // The source is recycled once drawn, since only the padded copy is saved.
                    bitmap.recycle();
                    // insertImage returns null when storing fails, and the input uri is then kept.
                    String insertUri = MediaStore.Images.Media.insertImage(AppContext.getContext().getContentResolver(), whiteBG, null, null);
                    Uri uri2 = uri;
                    if (!TextUtils.isEmpty(insertUri)) {
                        uri2 = Uri.parse(insertUri);
                    }
                    ExportCounter.setCachedUris(uri2.toString());
                    return uri2;
                } else {//长图
                    input = AppContext.getContext().getContentResolver().openInputStream(uri);
                    options.inJustDecodeBounds = false;
                    Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
                    input.close();

                    Bitmap whiteBG = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(whiteBG);
                    canvas.drawColor(Color.WHITE);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setFilterBitmap(true);
                    canvas.drawBitmap(bitmap, (height - width) / 2, 0, paint);
                    bitmap.recycle();
                    String insertUri = MediaStore.Images.Media.insertImage(AppContext.getContext().getContentResolver(), whiteBG, null, null);
                    Uri uri2 = uri;
                    if (!TextUtils.isEmpty(insertUri)) {
                        uri2 = Uri.parse(insertUri);
                    }
                    ExportCounter.setCachedUris(uri2.toString());
                    return uri2;
                }
            }
            return uri;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each URI is handled in its own try, so one failure does not stop the rest. The record is
     * emptied afterwards whether or not every URI succeeded.
     */
    public static void saveCachedImages() {
        String uriStr = ExportCounter.getCachedUris();
        if (!TextUtils.isEmpty(uriStr)) {
            // Empty pieces from doubled or trailing separators are skipped below.
            String uris[] = uriStr.split("#");
            for (String uriS : uris) {
                if (!TextUtils.isEmpty(uriS)) {
                    Uri uri = Uri.parse(uriS);
                    try {
                        BitmapLoader.processImage(AppContext.getContext(), uri, queryDataPath(uri));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            ExportCounter.setCachedUris("");
        }
    }

    /**
     * Reads the DATA column of the first row. A null cursor, a missing column or an empty result
     * raises an exception, which saveCachedImages catches for that URI.
     */
    private static String queryDataPath(Uri selectedImage) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = AppContext.getContext().getContentResolver().query(selectedImage,
                filePathColumn, null, null, null);
        try {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
