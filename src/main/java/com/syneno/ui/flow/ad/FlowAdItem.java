package com.syneno.ui.flow.ad;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.adsdk.core.ads.content.PlainNativeAd;
import com.adsdk.core.loader.AdPool;
import com.android.absbase.AppContext;
import com.android.absbase.ui.view.NativeAdBinder;
import com.syneno.R;
import com.syneno.ads.AdRuleList;
import com.syneno.ui.flow.item.FlowItem;

/**
 * One ad slot of a flow list: the AdPool key of its ad and the rule that places it (a single
 * value is a full row before that section, a pair is a cell in a section's row).
 */
public class FlowAdItem implements FlowItem<AdRuleList.Rule> {

    public interface FlowAdCallback {
        void onAdLoaded();
    }

    private final String adKey;
    private final AdRuleList.Rule rule;
    private boolean canClose;
    private int adCount = 1;
    private View adView;
    private FlowAdCallback adLoadCallback;

    public FlowAdItem(String adKey) {
        this(adKey, new AdRuleList.Rule());
    }

    public FlowAdItem(String adKey, AdRuleList.Rule rule) {
        this.adKey = adKey;
        this.rule = rule;
    }

    @Override
    public AdRuleList.Rule getItemData() {
        return rule;
    }

    public AdRuleList.Rule getRule() {
        return rule;
    }

    public boolean isFullRow() {
        return rule.isSingle();
    }

    public boolean isInRow() {
        return rule.isPair();
    }

    public Object getAd() {
        return AdPool.getInstance().getAd(adKey);
    }

    public boolean isLoaded() {
        return AdPool.getInstance().hasAd(adKey);
    }

    /** When true, the ad view's close button hides the ad. */
    public void setCanClose(boolean canClose) {
        this.canClose = canClose;
    }

    /** How many ads the slot may show in turn. */
    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public void setAdLoadCallback(FlowAdCallback callback) {
        this.adLoadCallback = callback;
    }

    /** Called by whoever loaded this slot's ad. */
    public void onAdLoaded() {
        if (adLoadCallback != null) {
            adLoadCallback.onAdLoaded();
        }
    }

    public View getAdView() {
        return adView;
    }

    /**
     * Inflates the ad layout and has NativeAdBinder fill its title, body, icon and action from
     * the pooled ad, with the extras the SDK hands its ad screen.
     */
    public View createAdView(int layoutId) {
        final ViewGroup view = (ViewGroup) LayoutInflater.from(AppContext.getContext()).inflate(layoutId, null, false);
        Intent extras = new Intent().putExtra("key_1", adKey);
        Object ad = getAd();
        if (ad instanceof PlainNativeAd) {
            PlainNativeAd plain = (PlainNativeAd) ad;
            extras.putExtra("bundle_key_4", plain.getCallToAction())
                    .putExtra("bundle_key_5", plain.getBody())
                    .putExtra("bundle_key_6", plain.getTitle());
        }
        NativeAdBinder.Companion.createWithDefaultIds(view).bindFromIntent(extras);
        View close = view.findViewById(R.id.ad_close);
        if (close != null) {
            close.setVisibility(canClose ? View.VISIBLE : View.GONE);
        }
        adView = view;
        return view;
    }

    public void release() {
        adView = null;
        adLoadCallback = null;
    }
}
