/*
 * Abstract base holding one sticker's data and state: image paths, a resource id, placement values
 * such as offsets, angle, pivot and depth, border settings, labels and several flags. Subclasses
 * fill the protected fields and may override the empty onCreate, onPrepare and onLoad hooks. The
 * ready flag starts false and is raised by markReady or set either way by setReady, while
 * isDisplayable combines the locked and editable flags.
 */
package com.syneno.function.sticker.emoji;

import android.content.Context;
import android.content.res.Resources;

public abstract class StickerBase {
    /**
     * setImages stores and getImages returns the same array reference, so changes to the array
     * show through both.
     */
    protected String[] images;
    protected int resId;
    protected int order;
    protected int width;
    protected int offsetX;
    protected int angle;
    protected int offsetY;
    protected int depth;
    protected int pivotX;
    protected int pivotY;
    protected int borderWidth;
    protected int borderColor;
    protected int count;
    protected String title;
    protected String key;
    protected String tag;
    /**
     * Has a getter but no setter here; it stays false unless code with access to the protected
     * field sets it.
     */
    protected boolean visible;
    protected boolean ready = false;
    private int layerIndex;
    protected boolean locked = false;
    protected boolean editable = false;
    /**
     * Set only by the two-argument constructor; with the key-only constructor it stays null and
     * getResources2 returns null.
     */
    protected Resources resources;
    /**
     * Like visible, it is read through isSelected but only changed by code with access to the
     * protected field.
     */
    protected boolean selected = false;

    public StickerBase(String key, Resources res) {
        this.key = key;
        resources = res;
    }

    public StickerBase(String key) {
        this.key = key;
    }

    /**
     * Only raises the flag; setReady(false) is the way to clear it.
     */
    public void markReady() {
        ready = true;
    }

    public String[] getImages() {
        return images;
    }

    public void setImages(String[] images) {
        this.images = images;
    }

    public String getKey() {
        return key;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getPivotX() {
        return pivotX;
    }

    public void setPivotX(int pivotX) {
        this.pivotX = pivotX;
    }

    public int getPivotY() {
        return pivotY;
    }

    public void setPivotY(int pivotY) {
        this.pivotY = pivotY;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public Resources getResources2() {
        return resources;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    /**
     * An unlocked sticker is always displayable; a locked one only when it is also editable, so
     * locked and not editable gives false.
     */
    public boolean isDisplayable() {
        if (isLocked()) {
            return isEditable();
        } else {
            return true;
        }
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * 判断此bean是否已ready
     */
    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    public void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
    }

    /**
     * 是否选中状态
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * The lifecycle hooks do nothing in the base class; a subclass overrides the ones it needs.
     */
    public void onCreate(Context context) {

    }

    public void onPrepare(Context context, String parentPath, boolean load) {

    }

    public void onLoad(Context context, String parentPath, String countPath) {

    }
}
