package com.syneno.utils;

import com.syneno.bean.ThumbnailBean;

import java.util.ArrayList;

public class FileUtils {

    /** The paths of the items, in order. */
    public static ArrayList<String> toPaths(ArrayList<ThumbnailBean> thumbnails) {
        ArrayList<String> paths = new ArrayList<>(thumbnails.size());
        for (ThumbnailBean thumbnail : thumbnails) {
            paths.add(thumbnail.getPath());
        }
        return paths;
    }
}
