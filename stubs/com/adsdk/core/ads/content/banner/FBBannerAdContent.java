// Stand-in for the ad SDK's banner ad type; the app's binder only tells it apart by type.
package com.adsdk.core.ads.content.banner;

import com.adsdk.core.ads.content.ISDKNativeAd;

public interface FBBannerAdContent extends ISDKNativeAd {
}
