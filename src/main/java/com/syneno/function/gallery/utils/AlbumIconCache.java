/*
 * A single instance, made on the first getInstance call, holds two icon bitmaps. Each bitmap is
 * decoded from its drawable resource on first request and then reused on later calls.
 */
package com.syneno.function.gallery.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.absbase.AppContext;
import com.syneno.R;

public class AlbumIconCache {

  private static AlbumIconCache instance = null;

  private AlbumIconCache() {

  }

  public static AlbumIconCache getInstance() {
    if (instance == null) {
      instance = new AlbumIconCache();
    }
    return instance;
  }

  private Bitmap video_icon;

  public Bitmap getVideoIcon() {
    // Decodes again when a caller has recycled the shared bitmap, so a recycled one is not handed
    // back.
    if (video_icon == null || video_icon.isRecycled()) {
      video_icon = BitmapFactory.decodeResource(AppContext.getContext().getResources(),
          R.drawable.album_icon_video);
    }
    return video_icon;
  }

  private Bitmap gif_icon;

  public Bitmap getGifIcon() {
    if (gif_icon == null || gif_icon.isRecycled()) {
      gif_icon = BitmapFactory.decodeResource(AppContext.getContext().getResources(),
          R.drawable.album_icon_gif);
    }
    return gif_icon;
  }
}
