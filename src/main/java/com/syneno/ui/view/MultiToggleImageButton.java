package com.syneno.ui.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An image button with several states, each shown by tinting the icon with that state's colour.
 */
public class MultiToggleImageButton extends ImageButton {
    private int[] stateColors;
    private int state;

    public MultiToggleImageButton(Context context) {
        this(context, null);
    }

    public MultiToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One colour resource per state, in state order.
     */
    public void setStateColors(int[] colorResIds) {
        stateColors = colorResIds;
        setState(state);
    }

    /**
     * A state with no colour clears the tint.
     */
    public void setState(int state) {
        this.state = state;
        if (stateColors != null && state >= 0 && state < stateColors.length) {
            setColorFilter(getResources().getColor(stateColors[state]), PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
    }
}
