// Stand-in for the ad SDK's native ad type that the app's binder does not show.
package com.adsdk.core.ads.content;

public interface IMobSDKNativeAd extends IAdContent {
}
