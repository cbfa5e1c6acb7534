package com.syneno.bean;

import java.util.ArrayList;

/**
 * One album of the gallery: a MediaStore bucket (or a virtual album such as recent or camera),
 * its cover item and, once loaded, its items. needsReload asks the screens to load the items again
 * after the album changed.
 */
public class Folder {
    private String bucketId;
    private String name;
    private String path;
    private int count;
    private ThumbnailBean cover;
    private ArrayList<ThumbnailBean> thumbnails;
    private boolean selected;
    private boolean reload;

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
        this.reload = false;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean needsReload() {
        return reload;
    }

    public void setNeedsReload(boolean reload) {
        this.reload = reload;
    }
}
