package com.syneno.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view whose faded edges show that more content lies beyond them.
 */
public class IndicativeHorizontalScrollView extends HorizontalScrollView {

    public IndicativeHorizontalScrollView(Context context) {
        this(context, null);
    }

    public IndicativeHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalFadingEdgeEnabled(true);
    }
}
