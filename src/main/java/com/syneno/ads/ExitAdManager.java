/*
 * Singleton created when the class loads. It wraps the "exitpage" placement, which has an empty
 * unit id and type 0, and forwards load, tracking and show calls to it. Because the unit id is
 * empty, loadAd records "vid_isnull" and returns without requesting an ad.
 */
package com.syneno.ads;

import com.android.absbase.utils.DelayedTask;

public class ExitAdManager {
    private static final String TAG = "com.syneno.K.X";

    private static ExitAdManager instance = new ExitAdManager();
    private String placement = "exitpage";
    private String extraId = "";
    private int type = 0;
    private final AdPlacement adPlacement;

    public static ExitAdManager getInstance() {
        return instance;
    }

    private ExitAdManager() {
        // Field initializers run before this constructor body, so placement, extraId and type
        // already hold their values here.
        adPlacement = new AdPlacement(placement, extraId, type);
    }

    public void tryShow() {
        if (adPlacement.canShow(0)) {
            adPlacement.loadAd();
        }
    }

    public void trackLoad(String tag) {
        adPlacement.trackLoadEvent(tag);
    }

    public void trackShow(String tag) {
        adPlacement.trackShowEvent(tag);
    }

    public boolean showWithCallback(DelayedTask task, String tag) {
        return adPlacement.show(task, tag);
    }
}
