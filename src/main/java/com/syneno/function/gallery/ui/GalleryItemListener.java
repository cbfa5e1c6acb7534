/*
 * Callback receiving a changed item's position and its media selection type.
 */
package com.syneno.function.gallery.ui;

public interface GalleryItemListener {
    void onItemChanged(int position, int mediaSelectType);
}
