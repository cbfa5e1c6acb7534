/*
 * Single callback that reports a boolean live state when something is toggled.
 */
package com.syneno.function.collage.ui;

public interface CollageChangeListener {
	void onToggled(boolean live);
}
