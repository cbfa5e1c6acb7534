// Stand-in for the ad SDK's ad that comes as a ready view.
package com.adsdk.core.ads.content;

import android.view.View;

public interface IAdViewContent extends IAdContent {
    View getAdView();
}
