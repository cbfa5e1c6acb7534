// Stand-in for the ad SDK's SDK-native ad type; the app's binder only tells it apart by type.
package com.adsdk.core.ads.content.sdk;

import com.adsdk.core.ads.content.ISDKNativeAd;

public interface INativeAdContent extends ISDKNativeAd {
}
