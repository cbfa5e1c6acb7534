package com.syneno.ui.flow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.absbase.AppContext;
import com.android.absbase.ui.view.ReleasableView;
import com.syneno.R;
import com.syneno.ui.flow.ad.FlowAdItem;

/**
 * A flow list's ad row: a title line (prefix and name) over the ad, which is inflated from the
 * ad layout set with setAdLayoutId.
 */
public class FlowAdView extends LinearLayout implements ReleasableView {
    private View titleLayout;
    private View titlePrefix;
    private TextView titleName;
    private FrameLayout content;
    private int adLayoutId = R.layout.sc_layout_style_inapp2;
    private FlowAdItem adItem;

    public FlowAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Inflates flow_ad_view; the parent only supplies layout params, the view is not added. */
    public static FlowAdView create(ViewGroup parent) {
        Context context = parent != null ? parent.getContext() : AppContext.getContext();
        return (FlowAdView) LayoutInflater.from(context).inflate(R.layout.flow_ad_view, parent, false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleLayout = findViewById(R.id.flow_ad_title_layout);
        titlePrefix = findViewById(R.id.flow_ad_title_prefix);
        titleName = findViewById(R.id.flow_ad_title_name);
        content = findViewById(R.id.flow_ad_content);
    }

    public TextView getTitleName() {
        return titleName;
    }

    public ViewGroup.LayoutParams getTitleLayoutParams() {
        return titleLayout.getLayoutParams();
    }

    public void setTitleLayoutVisibility(int visibility) {
        titleLayout.setVisibility(visibility);
    }

    public void setTitlePrefixVisibility(int visibility) {
        titlePrefix.setVisibility(visibility);
    }

    /** Margins of the ad content; a negative value keeps that side's margin. */
    public void setContentMargins(int left, int top, int right, int bottom) {
        MarginLayoutParams params = (MarginLayoutParams) content.getLayoutParams();
        params.setMargins(left < 0 ? params.leftMargin : left, top < 0 ? params.topMargin : top,
                right < 0 ? params.rightMargin : right, bottom < 0 ? params.bottomMargin : bottom);
        content.setLayoutParams(params);
    }

    public void setAdLayoutId(int layoutId) {
        adLayoutId = layoutId;
    }

    /** Shows the item's ad, now if it is loaded, else when it loads. */
    public void bindAd(final FlowAdItem item) {
        adItem = item;
        content.removeAllViews();
        if (item.isLoaded()) {
            content.addView(item.createAdView(adLayoutId));
        } else {
            item.setAdLoadCallback(new FlowAdItem.FlowAdCallback() {
                @Override
                public void onAdLoaded() {
                    if (adItem == item) {
                        content.addView(item.createAdView(adLayoutId));
                    }
                }
            });
        }
    }

    @Override
    public void release() {
        content.removeAllViews();
        if (adItem != null) {
            adItem.release();
            adItem = null;
        }
    }
}
