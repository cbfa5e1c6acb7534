/*
 * The canScroll flag, set through setCanScroll, is read on every touch; while it is false both the
 * intercept and touch hooks report the event as unhandled, so paging can only happen through code.
 */
package com.syneno.function.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off; exceptions thrown while
 * handling touch events are swallowed.
 */
public class GalleryViewPager extends ViewPager {

    /**
     * Starts true, so the pager swipes like a plain ViewPager until told otherwise.
     */
    private boolean canScroll = true;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes effect on the next touch event, including the rest of a drag already under way.
     */
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            if (canScroll) return super.onTouchEvent(ev);
            else return false;
        } catch (Exception e) {
            // A throwing touch event is reported as not consumed rather than crashing the
            // dispatch.
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Returning false here leaves touches for the page's child views while swiping is off.
            if (canScroll) return super.onInterceptTouchEvent(ev);
            else return false;
        } catch (Exception e) {
            return false;
        }
    }
}
