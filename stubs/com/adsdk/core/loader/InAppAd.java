// Stand-in for the ad SDK's full-screen in-app ad: show() opens the given activity with the
// ad's key and texts as extras (the keys the app's NativeAdBinder reads) and reports the ad shown.
package com.adsdk.core.loader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.adsdk.core.ads.content.PlainNativeAd;

public final class InAppAd {
    private InAppAd() {
    }

    public static class Builder {
        private final Context context;
        private final Class<?> activityClass;
        private boolean autoClose;
        private String adId;
        private boolean showClose;
        private int layoutId;
        private int height;
        private int placeholderIcon;

        public Builder(Context context, Class<?> activityClass) {
            this.context = context;
            this.activityClass = activityClass;
        }

        public Builder setAutoClose(boolean autoClose) {
            this.autoClose = autoClose;
            return this;
        }

        public Builder setAdId(String adId) {
            this.adId = adId;
            return this;
        }

        public Builder setShowClose(boolean showClose) {
            this.showClose = showClose;
            return this;
        }

        public Builder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setPlaceholderIcon(int placeholderIcon) {
            this.placeholderIcon = placeholderIcon;
            return this;
        }

        /** False when the ad is not in the pool under the ad id or the activity cannot start. */
        public boolean show(Object ad) {
            if (ad == null || AdPool.getInstance().getAd(adId) != ad) {
                return false;
            }
            Bundle texts = new Bundle();
            if (ad instanceof PlainNativeAd) {
                PlainNativeAd plain = (PlainNativeAd) ad;
                texts.putString("bundle_key_4", plain.getCallToAction());
                texts.putString("bundle_key_5", plain.getBody());
                texts.putString("bundle_key_6", plain.getTitle());
            }
            Intent intent = new Intent(context, activityClass)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtras(texts)
                    .putExtra("key_1", adId)
                    .putExtra("key_8", height)
                    .putExtra("key_12", placeholderIcon)
                    .putExtra("layout_id", layoutId)
                    .putExtra("auto_close", autoClose)
                    .putExtra("show_close", showClose);
            try {
                context.startActivity(intent);
                AdPool.getInstance().notifyShown(adId);
                return true;
            } catch (RuntimeException e) {
                return false;
            }
        }
    }
}
