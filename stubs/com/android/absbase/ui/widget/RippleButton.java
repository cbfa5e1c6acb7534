// Stand-in for the private SDK class com.android.absbase.ui.widget.RippleButton: a button that shows a
// touch ripple.
package com.android.absbase.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatButton;

public class RippleButton extends AppCompatButton {
    public RippleButton(Context context) {
        super(context);
        RippleSupport.apply(this);
    }

    public RippleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        RippleSupport.apply(this);
    }

    public RippleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        RippleSupport.apply(this);
    }
}
