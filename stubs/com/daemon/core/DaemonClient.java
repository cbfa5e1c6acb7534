// Stand-in for the keep-alive daemon SDK: no daemon process is started.
package com.daemon.core;

import android.content.Context;

public final class DaemonClient {
    private DaemonClient() {
    }

    public static void init(Context context, String packageName, String hookClassName) {
    }
}
