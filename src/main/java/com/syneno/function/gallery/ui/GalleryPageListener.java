/*
 * Lets a page ask its host to select or refresh a tab.
 */
package com.syneno.function.gallery.ui;

/**
 * 选择了第几个tab相应的正确处理
 *
 */
public interface GalleryPageListener {
	void selectTab(int tab);
	void refreshTab(int tab);
}
