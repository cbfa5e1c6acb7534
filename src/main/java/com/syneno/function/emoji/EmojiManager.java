/*
 * Indexes the assets in the emoji folder once, when the class loads, keyed by lower-cased
 * file-name stem; lookups lower-case the key and return null when nothing matches, and the bitmap
 * is decoded from the matching asset path.
 */
package com.syneno.function.emoji;

import android.graphics.Bitmap;

import com.android.absbase.AppContext;
import com.syneno.utils.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class EmojiManager {

    private static Map<String, String> emojiPaths = new HashMap<String, String>();

    static {
        try {
            for (String emoji : AppContext.getContext().getAssets().list("emoji")) {
                // The key is the text before the first dot, so "Smile.png" gives "smile".
                emojiPaths.put(emoji.split("\\.")[0].toLowerCase(), "emoji" + File.separator + emoji);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getEmojiPath(String key) {
        return emojiPaths.get(key.toLowerCase());
    }

    public static Bitmap getEmojiBitmap(String key) {
        return ImageUtils.decodeAsset(getEmojiPath(key));
    }
}
