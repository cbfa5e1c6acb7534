/*
 * A ScrollView whose height is limited to at most half the screen height.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.android.absbase.utils.ScreenUtils;

public class DialogScrollView extends ScrollView {
    public DialogScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // The parent's spec is discarded, so even an exact height becomes at most half the
            // screen, e.g. 1000 px on a 2000 px screen; if the lookup throws, the original spec is
            // kept.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenHeight() / 2, MeasureSpec.AT_MOST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
