// Stand-in for the private SDK class com.android.absbase.ui.view.AdBackgroundView: the container
// that draws an ad row's background.
package com.android.absbase.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdBackgroundView extends FrameLayout {
    public AdBackgroundView(Context context) {
        super(context);
    }

    public AdBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackgroundRes(int resId) {
        setBackgroundResource(resId);
    }
}
