package com.syneno.media.source;

import android.graphics.Bitmap;

/**
 * A source of numbered frames, as an image crop sticker plays them: getSize frames in all, of
 * which getCount have been played so far.
 */
public interface BitmapSource {

    int getSize();

    int getCount();

    Bitmap getBitmap(int position);

    boolean isReady();

    void release();
}
