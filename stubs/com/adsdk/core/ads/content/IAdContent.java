// Stand-in for the ad SDK's loaded ad content.
package com.adsdk.core.ads.content;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface IAdContent {
    void registerViews(ViewGroup container, View clickTarget, List<View> clickableViews,
            View.OnClickListener clickListener);

    void onAdClicked();

    void destroy();
}
