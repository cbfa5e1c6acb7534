// Stand-in for the private SDK class com.android.absbase.ui.widget.RippleLinearLayout: a LinearLayout that shows a
// touch ripple.
package com.android.absbase.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RippleLinearLayout extends LinearLayout {
    public RippleLinearLayout(Context context) {
        super(context);
        RippleSupport.apply(this);
    }

    public RippleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        RippleSupport.apply(this);
    }

    public RippleLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        RippleSupport.apply(this);
    }
}
