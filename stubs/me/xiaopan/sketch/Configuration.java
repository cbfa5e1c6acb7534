// Stand-in for the image library me.xiaopan.sketch (no registry serves it): Configuration holds
// the memory cache; a cache that is replaced is emptied.
package me.xiaopan.sketch;

import me.xiaopan.sketch.cache.LruMemoryCache;

public class Configuration {
    private LruMemoryCache memoryCache;

    public void setMemoryCache(LruMemoryCache memoryCache) {
        if (this.memoryCache != null && this.memoryCache != memoryCache) {
            this.memoryCache.evictAll();
        }
        this.memoryCache = memoryCache;
    }
}
