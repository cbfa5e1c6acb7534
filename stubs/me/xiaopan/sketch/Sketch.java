// Stand-in for the image library me.xiaopan.sketch (no registry serves it): Sketch, the one
// instance per app that holds the Configuration.
package me.xiaopan.sketch;

import android.content.Context;

public class Sketch {
    private static Sketch instance;

    private final Configuration configuration = new Configuration();

    public static synchronized Sketch with(Context context) {
        if (instance == null) {
            instance = new Sketch();
        }
        return instance;
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
