/*
 * Animates a bound view's uniform scale over 500 ms, copying each frame's float value into both
 * scaleX and scaleY; start does nothing until bindView has supplied a view.
 */
package com.syneno.ui.view;

import android.animation.ValueAnimator;
import android.view.View;

public class ScaleAnimator extends ValueAnimator {

	public ScaleAnimator(float... floats) {
		setFloatValues(floats);
		setDuration(500);
		
		this.addUpdateListener(new AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if(target != null){
					float scale = ((Float)animation.getAnimatedValue()).floatValue();
					target.setScaleX(scale);
					target.setScaleY(scale);
				}
			}
		});
	}
	
	private View target;
	
	/**
	 * Returns this so binding can be chained with start.
	 */
	public ScaleAnimator bindView(View view){
		this.target = view;
		return this;
	}

	@Override
	public void start() {
		if(target == null)
			return;
		super.start();
	}
	
	
}
