package com.syneno.ui;

import android.content.res.AssetManager;
import android.content.res.Resources;

import com.android.absbase.AppContext;

/** Reads the resources of a package file that is not installed (a downloaded sticker pack). */
public class ResourceLoader {

    /** The resources of the package file at path (holding nothing when the file cannot be read). */
    public static Resources load(String path) {
        try {
            AssetManager assets = AssetManager.class.newInstance();
            AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, path);
            Resources resources = AppContext.getContext().getResources();
            return new Resources(assets, resources.getDisplayMetrics(), resources.getConfiguration());
        } catch (Exception e) {
            return null;
        }
    }
}
