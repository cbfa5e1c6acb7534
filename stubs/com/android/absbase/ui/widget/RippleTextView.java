// Stand-in for the private SDK class com.android.absbase.ui.widget.RippleTextView: a text view that shows a
// touch ripple.
package com.android.absbase.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatTextView;

public class RippleTextView extends AppCompatTextView {
    public RippleTextView(Context context) {
        super(context);
        RippleSupport.apply(this);
    }

    public RippleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RippleSupport.apply(this);
    }

    public RippleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        RippleSupport.apply(this);
    }
}
