package com.syneno.ui.flow.ad;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.adsdk.core.ads.content.PlainNativeAd;
import com.adsdk.core.loader.AdPool;
import com.android.absbase.AppContext;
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
     * Inflates the ad layout and fills its title, body, icon and action from the pooled ad.
     */
    public View createAdView(int layoutId) {
        final View view = LayoutInflater.from(AppContext.getContext()).inflate(layoutId, null, false);
        Object ad = getAd();
        if (ad instanceof PlainNativeAd) {
            PlainNativeAd plain = (PlainNativeAd) ad;
            setText(view, R.id.ad_title, plain.getTitle());
            setText(view, R.id.ad_body, plain.getBody());
            setText(view, R.id.ad_action, plain.getCallToAction());
            ImageView icon = view.findViewById(R.id.ad_icon);
            if (icon != null) {
                icon.setImageDrawable(plain.getIconDrawable());
            }
        }
        View close = view.findViewById(R.id.ad_close);
        if (close != null) {
            close.setVisibility(canClose ? View.VISIBLE : View.GONE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.setVisibility(View.GONE);
                }
            });
        }
        adView = view;
        return view;
    }

    private static void setText(View view, int id, String text) {
        TextView textView = view.findViewById(id);
        if (textView != null) {
            textView.setText(text);
        }
    }

    public void release() {
        adView = null;
        adLoadCallback = null;
    }
}
