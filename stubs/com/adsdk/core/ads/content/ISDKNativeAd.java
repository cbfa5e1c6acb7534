// Stand-in for the ad SDK's native ad, whose parts the app lays out itself.
package com.adsdk.core.ads.content;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface ISDKNativeAd extends IAdContent {
    View getMediaView();

    void releaseMediaView(View mediaView);

    void prepareView(View view);

    Drawable getMainImageDrawable();

    View getIconView();

    Drawable getIconDrawable();

    View getAdChoicesView();
}
