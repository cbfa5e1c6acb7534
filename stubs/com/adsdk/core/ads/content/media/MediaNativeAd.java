// Stand-in for the ad SDK's media ad type; the app's binder only tells it apart by type.
package com.adsdk.core.ads.content.media;

import com.adsdk.core.ads.content.ISDKNativeAd;

public interface MediaNativeAd extends ISDKNativeAd {
}
