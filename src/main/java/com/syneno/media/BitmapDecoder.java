package com.syneno.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Decodes and saves picture files. A bound of -1 (or any value not above zero) decodes at full
 * size; otherwise the file is read with the largest power-of-two sample size that keeps both sides
 * at or above the bounds.
 */
public class BitmapDecoder {

    public static Bitmap decode(String path, int maxWidth, int maxHeight) {
        if (path == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (maxWidth > 0 && maxHeight > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            applySampleSize(options, maxWidth, maxHeight);
        }
        return BitmapFactory.decodeFile(path, options);
    }

    /** Sets inSampleSize from the bounds already read into options, and turns bounds-only off. */
    public static void applySampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
    }

    /** Scales both sides by factor. */
    public static Bitmap scale(Bitmap bitmap, float factor) {
        int width = Math.max(1, Math.round(bitmap.getWidth() * factor));
        int height = Math.max(1, Math.round(bitmap.getHeight() * factor));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Writes the bitmap as JPEG, or PNG for a .png path. Returns false when the write fails. */
    public static boolean saveToFile(Bitmap bitmap, String path, int quality) {
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        }
    }
}
