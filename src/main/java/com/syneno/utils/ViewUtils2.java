package com.syneno.utils;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

/** The app's text faces: regular, medium and bold sans-serif. */
public class ViewUtils2 {
    private static final Typeface REGULAR = Typeface.create("sans-serif", Typeface.NORMAL);
    private static final Typeface MEDIUM = Typeface.create("sans-serif-medium", Typeface.NORMAL);

    public static void applyTypeface(TextView... views) {
        setTypeface(REGULAR, views);
    }

    public static void setMediumTypeface(TextView... views) {
        setTypeface(MEDIUM, views);
    }

    public static void setBoldTypeface(TextView... views) {
        setTypeface(Typeface.DEFAULT_BOLD, views);
    }

    /** Shows the dialog on a transparent window, so its layout draws its own frame. */
    public static void applyDialogStyle(Dialog dialog) {
        if (dialog == null) return;
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private static void setTypeface(Typeface typeface, TextView... views) {
        for (TextView view : views) {
            if (view != null) {
                view.setTypeface(typeface);
            }
        }
    }
}
