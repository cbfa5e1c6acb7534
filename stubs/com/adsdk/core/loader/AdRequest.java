// Stand-in for the ad SDK's ad request. prepare() loads a plain local ad into AdPool under the
// ad unit id: its title is the app name given to AdManager.init, its body the placement.
package com.adsdk.core.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.adsdk.core.ads.AdManager;
import com.adsdk.core.ads.content.PlainNativeAd;
import com.ads.core.AdConfig;

public class AdRequest {
    private final String adUnitId;
    private String placement = "";

    public AdRequest(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdRequest setPlacement(String placement) {
        this.placement = placement;
        return this;
    }

    public void prepare(Context context) {
        AdConfig config = AdManager.getInstance().getConfig();
        String title = config != null ? config.getAppName() : context.getPackageName();
        Drawable icon = null;
        if (config != null && config.getAppIconId() != 0) {
            icon = context.getResources().getDrawable(config.getAppIconId());
        }
        AdPool.getInstance().putAd(adUnitId, new PlainNativeAd(title, placement, "Download", icon));
    }
}
