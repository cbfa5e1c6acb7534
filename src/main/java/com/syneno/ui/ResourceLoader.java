package com.syneno.ui;

import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.android.absbase.AppContext;

/** Reads another installed package's resources. */
public class ResourceLoader {

    /** The resources of the installed package packageName, or null when it is not installed. */
    public static Resources load(String packageName) {
        try {
            return AppContext.getContext().getPackageManager().getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
