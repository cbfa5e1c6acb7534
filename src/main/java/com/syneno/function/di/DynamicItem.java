/*
 * Immutable value holding one bottom-menu entry: a label resource, an icon for the unselected
 * state, one for the selected state, and an id. Equality, hashing and text form all come from
 * these four ints.
 */
package com.syneno.function.di;

/**
 * Data class representing a dynamic bottom menu item.
 */
public final class DynamicItem {
    private final int nameResId;
    private final int normalIconResId;
    private final int selectedIconResId;
    private final int itemId;
    
    public DynamicItem(int nameResId, int normalIconResId, int selectedIconResId, int itemId) {
        this.nameResId = nameResId;
        this.normalIconResId = normalIconResId;
        this.selectedIconResId = selectedIconResId;
        this.itemId = itemId;
    }
    
    public int getNameResId() { return nameResId; }
    public int getNormalIconResId() { return normalIconResId; }
    public int getSelectedIconResId() { return selectedIconResId; }
    public int getItemId() { return itemId; }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // instanceof also rejects null, so equals(null) returns false.
        if (!(obj instanceof DynamicItem)) return false;
        DynamicItem other = (DynamicItem) obj;
        return nameResId == other.nameResId
            && normalIconResId == other.normalIconResId
            && selectedIconResId == other.selectedIconResId
            && itemId == other.itemId;
    }
    
    @Override
    public int hashCode() {
        // Uses a 31-multiplier hash over the fields in the same order equals compares them, so
        // equal items hash alike; fields 1, 2, 3, 4 give ((1*31+2)*31+3)*31+4 = 31810.
        int result = nameResId;
        result = 31 * result + normalIconResId;
        result = 31 * result + selectedIconResId;
        result = 31 * result + itemId;
        return result;
    }
    
    @Override
    public String toString() {
        return "DynamicItem(nameResId=" + nameResId + ", normal_iconResId=" + normalIconResId
            + ", selected_iconResId=" + selectedIconResId + ", item_Id=" + itemId + ")";
    }
}
