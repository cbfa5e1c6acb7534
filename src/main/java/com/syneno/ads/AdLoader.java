package com.syneno.ads;

import com.adsdk.core.cache.AdCacheManager;
import com.adsdk.core.loader.AdPool;
import com.adsdk.core.loader.AdRequest;
import com.analytics.Analytics;
import com.android.absbase.AppContext;
import com.syneno.app.AppConfigStore;

/**
 * Loads the ad of one ad unit for one placement. The ad lands in AdPool under the ad unit id,
 * which getAdId gives once it has loaded. While the main flag is off (a buyer) nothing loads.
 */
public class AdLoader {
    private final String placement;
    private final String adUnitId;
    private AdLoadListener listener;
    private String adId;
    /** Passes the SDK's show and close events of the loaded ad on to the listener. */
    private final AdPool.EventListener events = new AdPool.EventListener() {
        @Override
        public void onShown(String key) {
            if (listener != null) {
                listener.onShown(key);
            }
        }

        @Override
        public void onClosed(String key) {
            if (listener != null) {
                listener.onClosed(key);
            }
        }
    };

    private AdLoader(String placement, String adUnitId) {
        this.placement = placement;
        this.adUnitId = adUnitId;
    }

    /** adType is the SDK's ad format; the pool's plain ads are of one format. */
    public static AdLoader create(String placement, String adUnitId, int adType) {
        return new AdLoader(placement, adUnitId);
    }

    public static void logEvent(String placement, String event) {
        Analytics.EventTracker.track("ad_" + placement, "event", event);
    }

    public void trackLoad(String reason) {
        logEvent(placement, "load_" + reason);
    }

    public void trackShow(String reason) {
        logEvent(placement, "show_" + reason);
    }

    public void setListener(AdLoadListener listener) {
        this.listener = listener;
    }

    /** Requests the ad unit's ad for this placement, then reports as load(AdRequest) does. */
    public void load() {
        AdRequest request = new AdRequest(adUnitId);
        if (AppConfigStore.INSTANCE.isMainFlagEnabled()) {
            request.setPlacement(placement).prepare(AppContext.getContext());
        }
        load(request);
    }

    /** Reports onLoaded with the pool key when the prepared request left an ad in AdPool. */
    public void load(AdRequest request) {
        AdLoadListener current = listener;
        if (AppConfigStore.INSTANCE.isMainFlagEnabled() && AdPool.getInstance().hasAd(adUnitId)) {
            adId = adUnitId;
            AdPool.getInstance().setEventListener(adUnitId, events);
            if (current != null) {
                current.onLoaded(adId);
            }
        } else if (current != null) {
            current.onLoadFailed("no_fill");
        }
    }

    public boolean hasAd() {
        return adId != null && AdPool.getInstance().hasAd(adId);
    }

    public String getAdId() {
        return adId;
    }

    /** Drops the loaded ad from the pool. */
    public void destroy() {
        if (adId != null) {
            AdCacheManager.getInstance().removeAd(adId);
            adId = null;
        }
    }

    /** The ad's events; subclasses override those they handle. */
    public static class AdLoadListener {
        public void onLoaded(String message) {
        }

        public void onLoadFailed(String errorInfo) {
        }

        public void onShown(String message) {
        }

        public void onClicked(String message) {
        }

        public void onClosed(String message) {
        }
    }
}
