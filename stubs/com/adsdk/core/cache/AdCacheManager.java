// Stand-in for the ad SDK's ad cache (imported as com.ads.core.cache.AdCache and
// com.adsdk.core.cache.AdCacheManager; the callers now name this one): drops ads from AdPool.
package com.adsdk.core.cache;

import com.adsdk.core.ads.content.IAdContent;
import com.adsdk.core.loader.AdPool;

public final class AdCacheManager {
    private static final AdCacheManager INSTANCE = new AdCacheManager();

    private AdCacheManager() {
    }

    public static AdCacheManager getInstance() {
        return INSTANCE;
    }

    public void removeAd(String key) {
        Object ad = AdPool.getInstance().removeAd(key);
        if (ad instanceof IAdContent) {
            ((IAdContent) ad).destroy();
        }
    }

    public void clear() {
        AdPool.getInstance().clear();
    }
}
