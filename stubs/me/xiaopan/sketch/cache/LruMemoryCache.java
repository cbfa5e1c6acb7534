// Stand-in for the image library me.xiaopan.sketch (no registry serves it): LruMemoryCache, a
// bitmap memory cache of at most maxSize bytes that drops the least recently used first.
package me.xiaopan.sketch.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

public class LruMemoryCache extends LruCache<String, Bitmap> {
    public LruMemoryCache(Context context, int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }
}
