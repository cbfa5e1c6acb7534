/*
 * Forwards low-memory, trim-level and clear requests to the Glide instance built on the
 * application context, so its memory caches shrink along with the app's.
 */
package com.syneno.glide;

import com.android.absbase.AppContext;
import com.bumptech.glide.Glide;

/** Passes the application's memory signals to Glide's caches. */
public class GlideMemoryManager {

    public static void onLowMemory() {
        Glide.get(AppContext.getContext()).onLowMemory();
    }

    public static void onTrimMemory(int level) {
        Glide.get(AppContext.getContext()).onTrimMemory(level);
    }

    public static void clearMemory() {
        Glide.get(AppContext.getContext()).clearMemory();
    }
}
