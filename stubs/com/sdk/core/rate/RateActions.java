// Stand-in for the private SDK class com.sdk.core.rate.RateActions: opens the app's store page,
// and keeps the product name and feedback address the rate flow is given.
package com.sdk.core.rate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class RateActions {
    private static String productName;
    private static String feedbackEmail;

    public static void setProductName(String name) {
        productName = name;
    }

    public static void setFeedbackEmail(String email) {
        feedbackEmail = email;
    }

    /** Opens the app's page in the store app, or in a browser when there is no store app. */
    public static void goToMarket(Context context) {
        String pkg = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
