/*
 * Drives a single ad slot: it loads an ad through AdLoader, enforces a per-placement daily show
 * cap kept in Preferences, and displays the ad as an in-app view. Callers call canShow, which
 * refreshes showCount for today, then loadAd, and later show. show writes showCount + 1, so
 * without an earlier canShow that day it starts from the field's stale or initial value. The
 * listener set in loadAd links the steps: onShown records the time in AdIntervalManager, and
 * onClosed runs the callback stored by show, then calls reset.
 */
package com.syneno.ads;

import android.content.Context;
import android.text.TextUtils;

import com.adsdk.core.AdSwitch;
import com.adsdk.core.loader.AdPool;
import com.adsdk.core.loader.AdRequest;
import com.adsdk.core.loader.InAppAd;
import com.android.absbase.AppContext;
import com.android.absbase.ui.activity.SuggestActivity;
import com.android.absbase.utils.AdUtils;
import com.android.absbase.utils.DelayedTask;
import com.android.absbase.utils.Preferences;
import com.android.absbase.utils.ScreenUtils;
import com.android.absbase.utils.TimeUtils;
import com.syneno.R;
import com.syneno.app.AppConfigStore;

public class AdPlacement {
    private static final String TAG = "com.syneno.K.I";

    /**
     * Both keys are suffixed with the placement name, so each placement keeps its own count and
     * last-show time.
     */
    private final String showCountKey = "spkey_yasacekfn";
    private final String lastShowKey = "spkey_jkenzjk3fd";
    private final AdLoader adLoader;
    private String placement;
    private String adUnitId;
    private int adType;
    /**
     * At most five shows per placement per calendar day.
     */
    private int maxShowCount = 5;
    private int showCount;
    private final boolean isDebug = AdUtils.isDebug() || AdSwitch.isTestMode();
    private boolean isLoading = false;
    private boolean isShown = false;
    private boolean enabled = true;
    private DelayedTask pendingCallback;
    private String pendingTag;

    public AdPlacement(String placement, String adUnitId, int adType) {
        this.placement = placement;
        this.adUnitId = adUnitId;
        this.adType = adType;
        this.adLoader = AdLoader.create(placement, adUnitId, adType);
    }

    public boolean canShow(int minBufferMs) {
        Preferences cfg = Preferences.getInstance();
        long now = System.currentTimeMillis();
        long last = cfg.getLong(lastShowKey + placement, 0);
        // A stored time of 0 means this placement has never been shown, so the count starts at
        // zero.
        if (last == 0) {
            showCount = 0;
        } else if (!TimeUtils.isSameDay(now, last)) {
            cfg.putInt(showCountKey + placement, 0);
            showCount = 0;
        } else {
            showCount = cfg.getInt(showCountKey + placement, 0);
        }

        // Example: a fifth show earlier today gives showCount 5, so this call records
        // "show_count_limit" and returns false.
        if (showCount >= maxShowCount) {
            trackLoadEvent("show_count_limit");
            return false;
        }
        return true;
    }

    public void trackLoadEvent(String reason) {
        adLoader.trackLoad(reason);
    }

    public void trackShowEvent(String reason) {
        adLoader.trackShow(reason);
    }

    public void loadAd() {
        if (!AppConfigStore.INSTANCE.isMainFlagEnabled()) return;
        if (adLoader.hasAd()) return;
        if (TextUtils.isEmpty(adUnitId)) {
            trackLoadEvent("vid_isnull");
            return;
        }
        // Stops overlapping requests. onLoaded, onLoadFailed and reset clear the flag.
        if (isLoading) return;
        isLoading = true;
        AdRequest req = new AdRequest(adUnitId);
        Context ctx = AppContext.getContext();
        req.setPlacement(placement).prepare(ctx);
        adLoader.setListener(new AdLoader.AdLoadListener() {
            @Override
            public void onLoaded(String message) {
                isLoading = false;
                super.onLoaded(message);
            }

            @Override
            public void onLoadFailed(String errorInfo) {
                isLoading = false;
                super.onLoadFailed(errorInfo);
            }

            @Override
            public void onClosed(String message) {
                isShown = false;
                // The callback passed to show runs once, after the ad closes, and is then dropped.
                if (pendingCallback != null) {
                    pendingCallback.run();
                    pendingCallback = null;
                }
                Preferences crossCfg = Preferences.getInstance();
                // Passes the shared, not per-placement, daily show counter to onStatus.
                onStatus(crossCfg.getInt("spkey_fjlaskfjlasf"));
                // isShown was cleared above, so reset goes on to destroy the loader instead of
                // returning early.
                reset();
                super.onClosed(message);
            }

            @Override
            public void onShown(String message) {
                super.onShown(message);
                // Feeds the global five-minute spacing used by AdIntervalManager.canShow.
                AdIntervalManager.getInstance().recordShown(adType, adUnitId, placement);
            }
        });
        adLoader.load(req);
    }

    public boolean show(DelayedTask callback, String tag) {
        if (!AppConfigStore.INSTANCE.isMainFlagEnabled()) return false;
        Preferences cfg = Preferences.getInstance();
        long now = System.currentTimeMillis();
        boolean res = false;
        // This timestamp has no placement suffix, so the one-minute gap applies across all
        // placements. Example: the last show at 45000 ms before now is under 60000, so this show
        // is refused.
        long last = cfg.getLong("spkey_jfleadsapt", 0);
        if (now - last < 1 * 60 * 1000L) {
            trackShowEvent("show_time_interval_limit");
            return false;
        }
        if (!adLoader.hasAd()) {
            trackShowEvent("no_has_ad");
            return false;
        }
        // One-slot array that AdIntervalManager fills with its refusal code.
        String[] reason = new String[1];
        if (!AdIntervalManager.getInstance().canShow(adType, placement, "", reason)) {
            trackShowEvent("noneedshow:" + reason[0]);
            return false;
        }
        String adCode = adLoader.getAdId();
        // Looks up the pool by the id the loader reports, after the loader's own hasAd check.
        if (!AdPool.getInstance().hasAd(adCode)) {
            trackShowEvent("no_has_ad");
            return false;
        }
        Object adview = AdPool.getInstance().getAd(adCode);
        if (adview != null) {
            // Stored before the show so that onClosed can find them. They are cleared again if the
            // show fails.
            pendingCallback = callback;
            pendingTag = tag;
            res = new InAppAd.Builder(AppContext.getContext(), SuggestActivity.class)
                    .setAutoClose(false)
                    .setAdId(adCode)
                    .setShowClose(true)
                    .setLayoutId(R.layout.sc_layout_style_inapp)
                    .setHeight(ScreenUtils.dpToPx(200.0F))
                    .setPlaceholderIcon(R.drawable.album_icon_default)
                    .show(adview);
            if (!res) {
                pendingCallback = null;
                pendingTag = null;
            } else {
                isShown = true;
                // Uses the count read by the last canShow call.
                cfg.putInt(showCountKey + placement, showCount + 1);
                cfg.putLong(lastShowKey + placement, now);
                int dailyTimes = cfg.getInt("spkey_fjlaskfjlasf");
                // The shared daily counter goes up when the previous global show was on the same
                // day as this one; otherwise it restarts at 1.
                if (TimeUtils.isSameDay(last, now)) {
                    cfg.putInt("spkey_fjlaskfjlasf", dailyTimes + 1);
                } else {
                    cfg.putInt("spkey_fjlaskfjlasf", 1);
                }
                cfg.putLong("spkey_jfleadsapt", now);
            }
        }
        // Also false when the pool returns a null view.
        return res;
    }

    /**
     * Does nothing while an ad is on screen, so the loader is not destroyed under a visible ad.
     */
    public void reset() {
        if (isShown) return;
        isLoading = false;
        adLoader.destroy();
    }

    private void onStatus(int status) {
    }
}
