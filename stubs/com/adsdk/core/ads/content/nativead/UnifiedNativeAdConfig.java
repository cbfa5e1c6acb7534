// Stand-in for the ad SDK's unified-native ad type; the app's binder only tells it apart by type.
package com.adsdk.core.ads.content.nativead;

import com.adsdk.core.ads.content.ISDKNativeAd;

public interface UnifiedNativeAdConfig extends ISDKNativeAd {
}
