// Stand-in for the statistics agent SDK: it sends nothing, so init and the debug flag change
// nothing.
package com.stats.core;

import android.content.Context;

public final class StatsAgent {
    private StatsAgent() {
    }

    public static void setDebug(boolean debug) {
    }

    public static void init(Context context, int channel, String appKey, boolean enabled,
            boolean debug, boolean reportCrashes) {
    }
}
