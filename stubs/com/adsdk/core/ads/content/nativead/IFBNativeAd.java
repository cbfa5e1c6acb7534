// Stand-in for the ad SDK's native ad type; the app's binder only tells it apart by type.
package com.adsdk.core.ads.content.nativead;

import com.adsdk.core.ads.content.ISDKNativeAd;

public interface IFBNativeAd extends ISDKNativeAd {
}
