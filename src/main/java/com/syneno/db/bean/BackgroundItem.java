package com.syneno.db.bean;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One background of the collage. type 1 is an image file, 2 a drawable (resId), 3 a colour and 4
 * an image file that must still exist when chosen.
 */
public class BackgroundItem {
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    /**
     * Given when the item is made, so every item has its own id.
     */
    private final Long id = NEXT_ID.getAndIncrement();
    private Integer type;
    private int resId;
    private String path;
    private int color;

    public Long getId() {
        return id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public int getResId() {
        return resId;
    }

    public String getPath() {
        return path;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
