/*
 * Builds the bottom menu as DynamicItem values, each pairing a label string with an unselected
 * icon, a selected icon and a numeric id.
 */
package com.syneno.function.di;

import com.syneno.R;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

/**
 * Provides the bottom navigation menu configuration.
 */
public final class BottomMenuProvider {
    
    public static final BottomMenuProvider INSTANCE = new BottomMenuProvider();
    
    /**
     * The private constructor leaves INSTANCE as the only object.
     */
    private BottomMenuProvider() {}
    
    public final ArrayList<DynamicItem> getMenuItems() {
        // A new list is built on every call, and ids run 0, 1, 2 in display order.
        return CollectionsKt.arrayListOf(
            new DynamicItem(R.string.edit_bottom_path, R.drawable.icon_path_off, R.drawable.icon_path_on, 0),
            new DynamicItem(R.string.edit_bottom_anchor, R.drawable.icon_anchor_off, R.drawable.icon_anchor_on, 1),
            new DynamicItem(R.string.edit_bottom_remove, R.drawable.icon_remove_off, R.drawable.icon_remove_on, 2)
        );
    }
}
