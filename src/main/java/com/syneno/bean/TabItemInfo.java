package com.syneno.bean;

import java.util.ArrayList;

/**
 * One page of the emoji pager: its type, its page index inside the pack, the pack, the grid it is
 * shown in and the beans cached for it.
 */
public class TabItemInfo {
    private int type;
    private int page;
    private String pkgName;
    private int columnCount;
    private int pageSize;
    private int emojiWidth;
    private int emojiHeight;
    private int itemWidth;
    private int itemHeight;
    private ArrayList<EmojiBean> beans;
    private boolean dirty = true;

    public TabItemInfo(int type, int page, String pkgName) {
        this.type = type;
        this.page = page;
        this.pkgName = pkgName;
    }

    /**
     * The grid values come from the pack in StickerBase's field order: resId holds the column
     * count, order the page size, angle and offsetY the spacings, width and offsetX the emoji
     * size, depth and pivotX the cell size, pivotY the page height, layerIndex the background.
     * The spacings, page height and background are not kept: no page reads them.
     */
    public TabItemInfo(int type, int page, String pkgName, int columnCount, int pageSize, int verticalSpacing,
                       int horizontalSpacing, int emojiWidth, int emojiHeight, int itemWidth, int itemHeight,
                       int pageHeight, int backgroundColor) {
        this(type, page, pkgName);
        this.columnCount = columnCount;
        this.pageSize = pageSize;
        this.emojiWidth = emojiWidth;
        this.emojiHeight = emojiHeight;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    public boolean isType(int type) {
        return this.type == type;
    }

    public int getPage() {
        return page;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getEmojiWidth() {
        return emojiWidth;
    }

    public int getEmojiHeight() {
        return emojiHeight;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public ArrayList<EmojiBean> getBeans() {
        return beans;
    }

    public void setBeans(ArrayList<EmojiBean> beans) {
        this.beans = beans;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
