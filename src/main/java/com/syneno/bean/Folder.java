package com.syneno.bean;

import java.util.ArrayList;

/**
 * One album of the gallery: a MediaStore bucket (or a month, for the date albums), with
 * its item count, cover item and, once loaded, its items.
 */
public class Folder {
    private String bucketId;
    private String name;
    private String path;
    private int count;
    private ThumbnailBean cover;
    private ArrayList<ThumbnailBean> thumbnails;
    private boolean selected;

    public Folder(String bucketId, String name, String path) {
        this.bucketId = bucketId;
        this.name = name;
        this.path = path;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ThumbnailBean getCover() {
        return cover;
    }

    public void setCover(ThumbnailBean cover) {
        this.cover = cover;
    }

    public ArrayList<ThumbnailBean> getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(ArrayList<ThumbnailBean> thumbnails) {
        this.thumbnails = thumbnails;
        this.selected = false;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * True when the gallery's refresh flagged the album (setSelected, until its items are set
     * again) or the loaded items no longer match the album's count, as after a deletion.
     */
    public boolean needsReload() {
        return selected || thumbnails != null && thumbnails.size() != count;
    }
}
