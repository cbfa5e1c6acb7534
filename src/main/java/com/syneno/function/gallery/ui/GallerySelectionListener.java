/*
 * Callbacks to show or hide a toolbar and switch selection mode, either globally or at a position.
 */
package com.syneno.function.gallery.ui;

/**
 * 图库选择时相应的正确处理
 *
 */
public interface GallerySelectionListener {
	void updateToolbarAt(boolean show, int position);
	void updateToolbar(boolean show);
	void setSelectModeAt(boolean select, int position);
	void setSelectMode(boolean select);
}
