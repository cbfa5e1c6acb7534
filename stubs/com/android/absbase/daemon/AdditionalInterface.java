// Stand-in for the private SDK interface com.android.absbase.daemon.AdditionalInterface: the
// hooks the keep-alive daemon calls, by class name, in the app.
package com.android.absbase.daemon;

import android.content.Context;

public interface AdditionalInterface {
    void additional(Context ctx);

    void checkAdditional(Context ctx);
}
