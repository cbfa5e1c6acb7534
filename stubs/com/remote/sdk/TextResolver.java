// Stand-in for the remote config SDK's text lookup: a config text "$$name" names a text, which
// the stand-in takes from the app's string resource of that name (null when there is none).
package com.remote.sdk;

import android.content.Context;

import com.android.absbase.AppContext;

public final class TextResolver {
    private TextResolver() {
    }

    public static String resolve(String name) {
        Context context = AppContext.getContext();
        if (context == null) {
            return null;
        }
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
