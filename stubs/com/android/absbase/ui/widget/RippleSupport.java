// Part of the stand-ins for the private SDK's com.android.absbase.ui.widget Ripple* views: puts
// the theme's touch ripple (selectableItemBackground) in a view's foreground, leaving its
// background alone.
package com.android.absbase.ui.widget;

import android.content.res.TypedArray;
import android.view.View;

final class RippleSupport {
    private RippleSupport() { }

    static void apply(View view) {
        if (view.getForeground() != null) {
            return;
        }
        TypedArray a = view.getContext().obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        try {
            view.setForeground(a.getDrawable(0));
        } finally {
            a.recycle();
        }
    }
}
