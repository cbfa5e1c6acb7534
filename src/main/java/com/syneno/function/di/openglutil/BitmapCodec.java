package com.syneno.function.di.openglutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap reading, writing and composing for the animated photo.
 */
public class BitmapCodec {

    public static byte[] encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static Bitmap decodeBitmap(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * The largest power of two that keeps both decoded sides at least the requested size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int halfWidth = options.outWidth / 2;
        int halfHeight = options.outHeight / 2;
        while (halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * The clockwise rotation in degrees that the photo's EXIF orientation asks for; 0 when unknown.
     */
    public static int getRotation(Uri uri, Context context) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return 0;
            }
            return new ExifInterface(in).getRotationDegrees();
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Writes the bitmap as a PNG named after the project into the app's files, returning its uri.
     */
    public static Uri saveBitmap(Context context, Bitmap bitmap, String name) throws IOException {
        File dir = new File(context.getFilesDir(), "projects");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * A folder of that name under the shared Movies folder, created when missing.
     */
    public static File getDirectory(String name) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), name);
        dir.mkdirs();
        return dir;
    }

    /**
     * The picture the mesh warps: a copy of texture in config. The mask is not part of it; it goes
     * on top through composeOverlay.
     */
    public static Bitmap composeBase(Bitmap texture, Bitmap mask, Bitmap.Config config) {
        return texture.copy(config, true);
    }

    /**
     * The texture's pixels where the mask is painted, transparent elsewhere (nothing without a
     * mask): the frozen part drawn over every frame.
     */
    public static Bitmap composeOverlay(Bitmap texture, Bitmap mask, Bitmap.Config config) {
        Bitmap result = Bitmap.createBitmap(texture.getWidth(), texture.getHeight(), config);
        if (mask != null) {
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(mask, null, new Rect(0, 0, texture.getWidth(), texture.getHeight()), paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(texture, 0, 0, paint);
        }
        return result;
    }
}
