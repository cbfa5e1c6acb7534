// Stand-in for the private SDK class com.android.absbase.ui.widget.RippleRelativeLayout: a RelativeLayout that shows a
// touch ripple.
package com.android.absbase.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RippleRelativeLayout extends RelativeLayout {
    public RippleRelativeLayout(Context context) {
        super(context);
        RippleSupport.apply(this);
    }

    public RippleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        RippleSupport.apply(this);
    }

    public RippleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        RippleSupport.apply(this);
    }
}
