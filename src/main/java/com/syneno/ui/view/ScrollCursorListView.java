/*
 * Adds a draggable VerticalScrollBar to the list's RelativeLayout parent. The list's scroll offset
 * maps to bar progress from 0 to maxProgress, and dragging the bar maps back to a list position.
 * The bar is shown while the list scrolls over content more than twice the view's height. It hides
 * one second after scrolling stops and no drag is active, timed through Handler messages. Only a
 * ListGridAdapter is accepted, since its height, offset and section lookups drive both directions.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.absbase.AppContext;
import com.android.absbase.utils.ScreenUtils;
import com.syneno.R;
import com.syneno.function.gallery.ui.adapter.ListGridAdapter;

public class ScrollCursorListView extends ListView {

    /**
     * Bar progress resolution; list offsets are scaled into 0..maxProgress and back.
     */
    private final int maxProgress = 100000;
    private final int hideDelayMs = 1000;
    private final int hideMessage = 100;
    private final int showMessage = 101;
    private VerticalScrollBar scrollBar;
    private AbsListView.OnScrollListener scrollListener;
    private ListGridAdapter adapter;
    private boolean idle = true;
    /**
     * Set false between onDragStart and onDragEnd; while false, scrollbar label text follows list
     * scrolling and hiding is not scheduled.
     */
    private boolean notDragging = true;
    private ViewGroup parentGroup;
    private VerticalScrollBar.ScrollBarListener scrollBarListener;
    private Handler handler;
    private Animation hideAnimation;
    private Animation showAnimation;

    public ScrollCursorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    private void initListeners() {
        // The no-argument Handler posts to the looper of the thread that constructs the view, so
        // show and hide run there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == hideMessage) {
                    if (scrollBar != null) {
                        if (hideAnimation == null) {
                            hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.right_out);
                        }
                        // The animation plays only when visibility actually changes, so repeated
                        // hide messages do not replay it.
                        if (scrollBar.getVisibility() != View.GONE) {
                            scrollBar.startAnimation(hideAnimation);
                            scrollBar.setVisibility(View.GONE);
                        }
                    }
                } else if (msg.what == showMessage) {
                    if (scrollBar != null) {
                        if (showAnimation == null) {
                            showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.left_in);
                        }
                        if (scrollBar.getVisibility() != View.VISIBLE) {
                            scrollBar.startAnimation(showAnimation);
                            scrollBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        };

        scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE) {
                    idle = false;
                    // Show only for tall content: total height 5000 over view height 1000 gives 5,
                    // so the bar shows; 1800 over 1000 gives 1.8, so it does not. Pending hide and
                    // show messages are cleared first, so an earlier hide cannot fire after this
                    // show.
                    if (adapter != null && adapter.getTotalHeight() * 1.0f / getHeight() > 2) {
                        handler.removeMessages(hideMessage);
                        handler.removeMessages(showMessage);
                        handler.sendEmptyMessage(showMessage);
                    }
                } else {
                    idle = true;
                    scheduleHide();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (adapter == null || scrollBar == null) {
                    return;
                }

                // While the bar is not being used, list scrolling drives bar progress; while it is
                // active, the bar drives the list, so only the label is updated here.
                if (!scrollBarListener.getActive()) {
                    View c = view.getChildAt(0);
                    if (c == null)
                        return;

                    int firstVisiPos = view.getFirstVisiblePosition();
                    int top = c.getTop();
                    // Example: total 5000, height 1000 gives a range of 4000; an item offset of
                    // 1200 with top -300 gives 1500, and 1500/4000*100000 sets progress 37500.
                    int scrollY = adapter.getTotalHeight() - getHeight();
                    int progress = adapter.getItemOffset(firstVisiPos) + (-top);
                    scrollBar.setProgress((int) ((progress * 1.0f / scrollY) * maxProgress));
                } else if (scrollBar.getTextViewVisible() && !notDragging) {
                    int pos = getFirstVisiblePosition();
                    if (pos >= 0) {
                        int sec = adapter.getSectionForPosition(pos);

                        scrollBar.setText(adapter.getSections()[sec].toString());
                    }
                }
            }
        };

        setOnScrollListener(scrollListener);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Any other adapter type is dropped and never reaches ListView.
        if (adapter instanceof ListGridAdapter) {
            this.adapter = (ListGridAdapter) adapter;
            super.setAdapter(adapter);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.getParent() != null) {
            parentGroup = (ViewGroup) this.getParent();
        }

        // A bar left over from an earlier attach is detached first, so re-attaching does not add a
        // second bar.
        if (scrollBar != null && scrollBar.getParent() instanceof ViewGroup) {
            ((ViewGroup) scrollBar.getParent()).removeView(scrollBar);
        }

        if (parentGroup != null) {
            addScrollBar();
        }
    }

    private void addScrollBar() {
        // Only a RelativeLayout parent gets a bar; with any other parent no bar is created here.
        if (this.parentGroup instanceof RelativeLayout) {
            RelativeLayout rl = (RelativeLayout) this.parentGroup;

            scrollBar = new VerticalScrollBar(this.getContext());
            scrollBar.setMax(maxProgress);
            scrollBar.setProgress(0);

            RelativeLayout.LayoutParams layoutDef = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // -1 is RelativeLayout.TRUE, pinning the bar to the parent's right edge with 10dp
            // margins above and below.
            layoutDef.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            layoutDef.topMargin = ScreenUtils.dpToPx(AppContext.getContext(), 10.0f);
            layoutDef.bottomMargin = ScreenUtils.dpToPx(AppContext.getContext(), 10.0f);

            rl.addView(scrollBar, layoutDef);

            scrollBarListener = new VerticalScrollBar.ScrollBarListener() {
                @Override
                public void onProgressChanged(VerticalScrollBar scrollBar, int progress, boolean fromUser) {
                    if (getActive()) {
                        // The range adds the tallest row height so the end of the bar can reach
                        // the last rows. Example: 5000-1000+200 gives 4200, and progress 50000
                        // looks up offset 2100.
                        int scrollY = adapter.getTotalHeight() - getHeight() + adapter.getMaxRowHeight();
                        int pos = adapter.getPositionForOffset((int) (scrollY * (progress * 1.0f / maxProgress)));
                        setSelection(pos);
                    }
                }

                @Override
                public void onDragStart(VerticalScrollBar scrollBar) {
                    // A pending hide is cancelled so the bar stays visible while dragged; the
                    // label starts with the section of the first visible row.
                    handler.removeMessages(hideMessage);
                    notDragging = false;
                    setActive(true);
                    int pos = getFirstVisiblePosition();
                    String text = null;
                    if (pos >= 0) {
                        int sec = adapter.getSectionForPosition(pos);
                        text = adapter.getSections()[sec].toString();
                    }
                    ScrollCursorListView.this.scrollBar.showLabel(true, text);
                }

                @Override
                public void onDragEnd(VerticalScrollBar scrollBar) {
                    ScrollCursorListView.this.scrollBar.showLabel(false, null);
                    notDragging = true;
                    // scheduleHide hides the bar only if the list is also idle.
                    scheduleHide();
                }
            };

            scrollBar.setOnScrollBarChangeListener(scrollBarListener);
            // The bar starts hidden until the first qualifying scroll.
            scrollBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && scrollBarListener != null) {
            // A touch on the list itself hands control back from the bar, so list scrolling
            // updates the bar progress again.
            scrollBarListener.setActive(false);
        }

        // If the list's dispatch throws, the exception is swallowed and the event is reported as
        // handled.
        boolean ret = true;
        try {
            ret = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
        }

        return ret;
    }

    private void scheduleHide() {
        // Pending show and hide messages are replaced by a single delayed hide.
        if (idle && notDragging) {
            handler.removeMessages(hideMessage);
            handler.removeMessages(showMessage);
            handler.sendEmptyMessageDelayed(hideMessage, hideDelayMs);
        }
    }
}
