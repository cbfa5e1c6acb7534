// Stand-in for the private SDK class com.android.absbase.ui.widget.RippleImageView: an image view that shows a
// touch ripple.
package com.android.absbase.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatImageView;

public class RippleImageView extends AppCompatImageView {
    public RippleImageView(Context context) {
        super(context);
        RippleSupport.apply(this);
    }

    public RippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RippleSupport.apply(this);
    }

    public RippleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        RippleSupport.apply(this);
    }
}
