/*
 * Callback for a tapped gallery cell, with its thumbnail bean and list position.
 */
package com.syneno.function.gallery.ui;

import com.syneno.bean.ThumbnailBean;
import com.syneno.function.gallery.common.GalleryCellItem;

public interface GalleryCellClickListener {
	void onCellClick(GalleryCellItem item, ThumbnailBean bean, int itemPosition);
}
