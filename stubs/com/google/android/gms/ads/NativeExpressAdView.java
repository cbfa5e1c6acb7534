// Stand-in for Google Play services' express ad view (play-services-ads is not served): an empty
// frame of a given ad size.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {
    private final AdSize adSize;

    public NativeExpressAdView(Context context, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }
}
