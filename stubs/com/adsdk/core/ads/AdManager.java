// Stand-in for the ad SDK's manager (imported as com.ads.core.AdManager,
// com.adsdk.core.ads.AdManager and com.adsdk.core.ad.internal.manager.AdManager; the callers now
// name this one). It keeps the app's ad config and hands out the plain ads held in AdPool.
package com.adsdk.core.ads;

import android.content.Context;
import android.util.Log;

import com.adsdk.core.loader.AdPool;
import com.ads.core.AdConfig;
import com.ads.core.ConfigChangeListener;
import com.android.absbase.helper.CrashHandler;

public final class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    private AdConfig config;

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /** The config is local and never changes, so the listener is never called. */
    public static void init(Context context, AdConfig config, ConfigChangeListener listener) {
        INSTANCE.config = config;
    }

    /** The plain ads carry no material style: all are type 0. */
    public static int getMaterialType(Object ad) {
        return 0;
    }

    /** The debug action of the about screen: logs the app name the ads are made with. */
    public static void handleAdInfoClick() {
        Log.d("AdManager", "ads made locally for: "
                + (INSTANCE.config == null ? "(not initialised)" : INSTANCE.config.getAppName()));
    }

    public AdConfig getConfig() {
        return config;
    }

    /** The stand-in runs no ad network code whose crashes would need filtering. */
    public void addCrashCallback(CrashHandler.Callback callback) {
    }

    public Object getAd(String key) {
        return AdPool.getInstance().getAd(key);
    }
}
