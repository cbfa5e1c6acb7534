/*
 * Holds one crop cell's state at fixed defaults: index 0, a zero offset, hidden and unselected,
 * with getters only.
 */
package com.syneno.function.collage.layout.state;

import com.syneno.function.collage.layout.DragPoint;

public class DefaultCropState implements CropState {

    private int index = 0;

    private DragPoint offset = new DragPoint(0, 0);

    private boolean visible = false;

    private boolean selected = false;

    /**
     * Package-private, so instances come from StateFactory or other code in this package.
     */
    DefaultCropState() {

    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public DragPoint getOffset() {
        return offset;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

}
