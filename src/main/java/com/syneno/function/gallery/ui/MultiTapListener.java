/*
 * Calls onMultiTap when clicks arrive in a quick run, each less than 500 ms after the previous
 * one, since the gap is timed from the last click.
 */
package com.syneno.function.gallery.ui;

import android.view.View;

public abstract class MultiTapListener implements View.OnClickListener {
	private static final int INTERVAL_TIME = 500;

	private long lastClickTime = 0;

	private int tapCount = 0;
	private int tapThreshold = 2;

	/**
	 * The first click only resets the count, so three clicks are needed: clicks at 0, 300 and 600
	 * ms give counts 0, 1 and 2, and the third fires onMultiTap.
	 */
	@Override
	public synchronized void onClick(View v) {
		long current = System.currentTimeMillis();
		if (tapCount >= tapThreshold || (current - lastClickTime) >= INTERVAL_TIME) { // 刚开始，或者超过点击间隔
			tapCount = 0;
		} else { // 小于点击间隔，则count++
			tapCount++;
			if (tapCount == tapThreshold) {
				onMultiTap(v);
				tapCount = 0;
			}
		}
		lastClickTime = current;
	}

	public abstract void onMultiTap(View v);
}
