// Stand-in for the private SDK class com.android.absbase.ui.view.AdViewHolder: a RecyclerView
// row inflated from an ad layout. setAdData keeps the row's ad and calls updateViews, the hook
// where subclasses bind it; getBackgroundView is the layout's AdBackgroundView, if it has one.
package com.android.absbase.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ad.sdk.core.AdDataFactory;

public class AdViewHolder extends RecyclerView.ViewHolder {
    private AdDataFactory.AdData adData;

    public AdViewHolder(Context context, int layoutId) {
        super(LayoutInflater.from(context).inflate(layoutId, null, false));
    }

    public void setAdData(AdDataFactory.AdData adData) {
        this.adData = adData;
        updateViews();
    }

    protected void updateViews() {
    }

    /** The first AdBackgroundView in the row, or null. */
    public AdBackgroundView getBackgroundView() {
        return findBackground(itemView);
    }

    private static AdBackgroundView findBackground(View view) {
        if (view instanceof AdBackgroundView) {
            return (AdBackgroundView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AdBackgroundView found = findBackground(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
