/*
 * Radio group that plays a scale animation on the newly checked button and returns the previously
 * checked one to normal size. It registers itself as the RadioGroup's own checked-change listener,
 * and its setOnCheckedChangeListener only stores the caller's listener. Every change therefore
 * passes through onCheckedChanged here before it is forwarded.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class AnimatedRadioGroup extends RadioGroup implements RadioGroup.OnCheckedChangeListener {

    private OnCheckedChangeListener checkedListener;
    private ScaleAnimator scaleAnimator;
    private View checkedView = null;

    public AnimatedRadioGroup(Context context) {
        super(context);
        init();
    }

    public AnimatedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        scaleAnimator = new ScaleAnimator(1.0f, 0.9f, 1.5f, 1.2f, 1.3f);
        // Calls super so that the override below, which only records an outside listener, is
        // bypassed.
        super.setOnCheckedChangeListener(this);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedListener = listener;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
        // Ignores ids that resolve to no button, or to a button that is not checked.
        if (radioButton == null || !radioButton.isChecked()) return;
        for (int i = 0; i < group.getChildCount(); i++) {
            // Clears any view Animation left on the children, so only the scale animator acts on
            // the checked button.
            getChildAt(i).setAnimation(null);
        }

        this.scaleAnimator.bindView(radioButton).start();
        // Resets the old selection before forwarding, so only the new button stays enlarged.
        if (checkedView != null) {
            checkedView.setScaleX(1.0f);
            checkedView.setScaleY(1.0f);
        }
        if (checkedListener != null) checkedListener.onCheckedChanged(group, checkedId);
        checkedView = radioButton;
    }

    @Override
    public void clearCheck() {
        super.clearCheck();
        // checkedView is kept after clearing, so the next check resets this same view again.
        if (checkedView != null) {
            checkedView.setScaleX(1.0f);
            checkedView.setScaleY(1.0f);
        }
    }
}
