// Stand-in for the ad SDK's pool of loaded ads, keyed by ad unit id. It holds the plain ads that
// AdRequest makes (no network is asked) and tells an ad unit's listener when its ad is shown and
// closed.
package com.adsdk.core.loader;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class AdPool {
    private static final String TAG = "AdPool";
    private static final AdPool INSTANCE = new AdPool();

    private final Map<String, Object> ads = new HashMap<>();
    private final Map<String, EventListener> listeners = new HashMap<>();

    /** An ad unit's show and close events. */
    public interface EventListener {
        void onShown(String key);

        void onClosed(String key);
    }

    private AdPool() {
    }

    public static AdPool getInstance() {
        return INSTANCE;
    }

    public static void logCheck(int adType, String result, String placement, String unit) {
        Log.d(TAG, "check type=" + adType + " result=" + result + " placement=" + placement
                + " unit=" + unit);
    }

    public synchronized boolean hasAd(String key) {
        return key != null && ads.containsKey(key);
    }

    public synchronized Object getAd(String key) {
        return key == null ? null : ads.get(key);
    }

    synchronized void putAd(String key, Object ad) {
        ads.put(key, ad);
    }

    public synchronized Object removeAd(String key) {
        return key == null ? null : ads.remove(key);
    }

    public synchronized void clear() {
        ads.clear();
    }

    public synchronized void setEventListener(String key, EventListener listener) {
        listeners.put(key, listener);
    }

    public void notifyShown(String key) {
        EventListener listener = listeners.get(key);
        if (listener != null) {
            listener.onShown(key);
        }
    }

    public void notifyClosed(String key) {
        EventListener listener = listeners.get(key);
        if (listener != null) {
            listener.onClosed(key);
        }
    }
}
