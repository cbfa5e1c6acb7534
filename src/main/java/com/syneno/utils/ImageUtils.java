package com.syneno.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.absbase.AppContext;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /** Decodes a picture under assets/, or null when it is missing or unreadable. */
    public static Bitmap decodeAsset(String assetPath) {
        if (assetPath == null) return null;
        try (InputStream in = AppContext.getContext().getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
