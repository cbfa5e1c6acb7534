/*
 * An EditText that shows a clear icon at its right edge only while it holds text, and empties the
 * field when that icon is tapped. The constructor keeps the right compound drawable given at
 * inflation as the icon and then removes all drawables. onPreDraw adds or removes the icon
 * whenever the text switches between empty and non-empty. Touch handling treats a fixed-width
 * strip at the right edge as the icon's hit area. A back key released before the IME sees it is
 * sent to the hosting Activity.
 */
package com.syneno.function.edit.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.android.absbase.AppContext;
import com.android.absbase.utils.ScreenUtils;

public class CustomEditText extends EditText {

    /**
     * Width in pixels of the right-edge strip that counts as the clear icon's hit area: 36dp,
     * converted once with the application context when the class loads.
     */
    private static final int deleteIconSize;

    static {
        deleteIconSize = ScreenUtils.dpToPx(AppContext.getContext(), 36.0F);
    }

    /**
     * Emptiness seen at the last pre-draw check; starting at true means a field inflated with text
     * differs on its first pre-draw and gets the icon then.
     */
    private boolean textEmpty = true;
    private boolean forceRefresh = false;
    private Drawable deleteIcon;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 2 of getCompoundDrawables is the right drawable; it is kept as the icon and then
        // cleared so nothing shows until onPreDraw finds text.
        deleteIcon = getCompoundDrawables()[2];
        setCompoundDrawables(null, null, null, null);
    }

    /**
     * The new drawable is shown only at the next empty/non-empty change, since onPreDraw sets
     * drawables only when that changes.
     */
    public void setDelIcon(Drawable icon) {
        deleteIcon = icon;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With no icon, the edge strip behaves like the rest of the field.
        if (deleteIcon != null) {
            float x = event.getX();
            // Touches in the strip are consumed and never reach the EditText, even on an empty
            // field; e.g. width 1080 and a 108px strip catch x above 972.
            if (x > getWidth() - deleteIconSize) {
                if (!textEmpty) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Clearing waits for ACTION_UP; returning true on ACTION_DOWN keeps the
                        // rest of the gesture coming here.
                        setText(null);
                    }
                    return true;
                } else {
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onPreDraw() {
        boolean empty = TextUtils.isEmpty(getText());
        // Returning false cancels this draw pass after the drawables change, so the next pass uses
        // the new layout.
        if (empty != textEmpty || forceRefresh) {
            forceRefresh = false;
            textEmpty = empty;
            if (empty) {
                setCompoundDrawables(null, null, null, null);
            } else {
                setCompoundDrawables(null, null, deleteIcon, null);
            }
            return false;
        }
        return super.onPreDraw();
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // The cast requires the view's context to be an Activity; the event is consumed, so the
        // IME never handles this back release.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            ((Activity) getContext()).onKeyUp(KeyEvent.KEYCODE_BACK, event);
            return true;
        }
        return super.dispatchKeyEventPreIme(event);
    }
}
