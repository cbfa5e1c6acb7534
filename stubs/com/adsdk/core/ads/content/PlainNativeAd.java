// Stand-in for the ad SDK's loaded native ad: a plain local ad with a title, a body, a
// call-to-action label and an icon, so the app's own ad code has something to lay out and show.
package com.adsdk.core.ads.content;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class PlainNativeAd implements ISDKNativeAd {
    private final String title;
    private final String body;
    private final String callToAction;
    private final Drawable icon;

    public PlainNativeAd(String title, String body, String callToAction, Drawable icon) {
        this.title = title;
        this.body = body;
        this.callToAction = callToAction;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    /** The app's binder sets its own click listeners: nothing to track here. */
    @Override
    public void registerViews(ViewGroup container, View clickTarget, List<View> clickableViews,
            View.OnClickListener clickListener) {
    }

    @Override
    public void onAdClicked() {
        Log.d("PlainNativeAd", "clicked: " + title);
    }

    @Override
    public void destroy() {
    }

    /** A plain ad has no SDK media view: the app shows its own cover image. */
    @Override
    public View getMediaView() {
        return null;
    }

    @Override
    public void releaseMediaView(View mediaView) {
    }

    @Override
    public void prepareView(View view) {
    }

    @Override
    public Drawable getMainImageDrawable() {
        return null;
    }

    @Override
    public View getIconView() {
        return null;
    }

    @Override
    public Drawable getIconDrawable() {
        return icon;
    }

    @Override
    public View getAdChoicesView() {
        return null;
    }
}
