/*
 * Small static helpers that change how views look. Background changes go through setBackground so
 * padding survives, and applyStyle builds on it to copy a style's background and padding onto an
 * existing view. The typeface setters share one loop that skips null views, and applyDialogStyle
 * shows a dialog before making its window background transparent.
 */
package com.syneno.utils;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class ViewUtils {

    /** The view's own rectangle: 0, 0, width, height. */
    public static RectF getViewRect(View view) {
        return new RectF(0, 0, view.getWidth(), view.getHeight());
    }

    /** Sets the background and keeps the view's padding, which a drawable with padding replaces. */
    public static void setBackground(View view, Drawable drawable) {
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackground(drawable);
        view.setPadding(left, top, right, bottom);
    }

    /** Applies the background and padding that the style sets; attributes it leaves out stay. */
    public static void applyStyle(View view, int styleRes) {
        // Only these six attributes are read from styleRes; the indexes 0 to 5 below follow this
        // array's order.
        TypedArray a = view.getContext().obtainStyledAttributes(null, new int[]{
                android.R.attr.background, android.R.attr.padding, android.R.attr.paddingLeft,
                android.R.attr.paddingTop, android.R.attr.paddingRight, android.R.attr.paddingBottom}, 0, styleRes);
        if (a.hasValue(0)) {
            setBackground(view, a.getDrawable(0));
        }
        // -1 marks padding as unset. When it is set it is the fallback for every side, and a side
        // attribute still overrides it: padding 8 with paddingLeft 4 gives 4, 8, 8, 8.
        int padding = a.getDimensionPixelSize(1, -1);
        int left = a.getDimensionPixelSize(2, padding >= 0 ? padding : view.getPaddingLeft());
        int top = a.getDimensionPixelSize(3, padding >= 0 ? padding : view.getPaddingTop());
        int right = a.getDimensionPixelSize(4, padding >= 0 ? padding : view.getPaddingRight());
        int bottom = a.getDimensionPixelSize(5, padding >= 0 ? padding : view.getPaddingBottom());
        view.setPadding(left, top, right, bottom);
        a.recycle();
    }

    /** The app's text faces: regular, medium and bold sans-serif. */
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
        // The dialog is shown here, so callers need not call show themselves.
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Null entries are skipped, so callers may pass views that can be absent.
     */
    private static void setTypeface(Typeface typeface, TextView... views) {
        for (TextView view : views) {
            if (view != null) {
                view.setTypeface(typeface);
            }
        }
    }
}
