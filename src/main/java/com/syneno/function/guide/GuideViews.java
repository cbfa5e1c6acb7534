/*
 * Builds full-screen guide overlays on top of a parent view that the caller supplies. Both
 * overlays get a button with an accent-colored stroke, drawn by makeBackground, that removes the
 * overlay when clicked. Both also get a touch listener that consumes every event, so the overlay
 * stays modal. The video guide is shown at most once: it is gated by a boolean preference that is
 * set right after the overlay is attached. The secret vault guide has no such gate and is added on
 * every call.
 */
package com.syneno.function.guide;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.absbase.utils.Preferences;
import com.android.absbase.utils.ScreenUtils;
import com.syneno.R;
import com.syneno.ui.view.SecretVaultGuideView;

public final class GuideViews {

    public static final GuideViews instance = new GuideViews();

    private GuideViews() {
    }

    /**
     * Mask bits choose which arguments are replaced by null: 1 for bgColor, 2 for strokeColor, 4
     * for strokeWidth and 8 for radius. The callers pass 9 (1 | 8), so only the stroke color and
     * width reach makeBackground.
     */
    public static GradientDrawable makeBackground$default(Integer num, Integer num2, Integer num3, Float f, int i, Object obj) {

        if ((i & 1) != 0) {
            num = (Integer) null;
        }
        if ((i & 2) != 0) {
            num2 = (Integer) null;
        }
        if ((i & 4) != 0) {
            num3 = (Integer) null;
        }
        if ((i & 8) != 0) {
            f = (Float) null;
        }
        return makeBackground(num, num2, num3, f);
    }

    /**
     * Each setting is applied only when it is non-null. The stroke needs both a color and a width,
     * so passing one without the other draws no stroke.
     */
    public static final GradientDrawable makeBackground(Integer bgColor, Integer strokeColor, Integer strokeWidth, Float radius) {
        GradientDrawable drawable = new GradientDrawable();
        if (radius != null) {
            drawable.setCornerRadius(radius);
        }
        if (strokeColor != null && strokeWidth != null) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        if (bgColor != null) {
            drawable.setColor(bgColor);
        }
        return drawable;
    }

    public static final boolean showVideoGuide(Context context, final ViewGroup parent) {
        if (context == null || parent == null) {
            return false;
        }

        // The flag is read before inflating, so a second call returns false without touching the
        // parent.
        final Preferences to = Preferences.getInstance();
        if (to.getBoolean("GUIDE_VIDEO_ALREADY_SHOW", false)) {
            return false;
        }

        LayoutInflater infl = LayoutInflater.from(context);
        final View guideViews = infl.inflate(R.layout.guide_video, null);
        // -1 is MATCH_PARENT in both dimensions, so the overlay covers the whole parent.
        parent.addView(guideViews, -1, -1);

        TextView mTips = (TextView) guideViews.findViewById(R.id.tips);
        if (mTips != null) {
            // The string resource holds HTML entities, which are decoded to plain characters
            // before display.
            mTips.setText((CharSequence) org.apache.commons.text.StringEscapeUtils.unescapeHtml4(context.getResources().getText(R.string.guide_video_tips).toString()));
        }

        TextView btnGet = (TextView) guideViews.findViewById(R.id.btn_get);
        if (btnGet != null) {
            // 2 dp is converted to pixels for the screen density and used as the stroke width.
            int border = ScreenUtils.dpToPx(2.0F);
            int colors = context.getResources().getColor(R.color.accent_color);
            btnGet.setBackground(makeBackground$default(null, colors, border, null, 9, null));
            btnGet.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    parent.removeView(guideViews);
                }
            });
        }

        // Swallow touches so views below the guide don't receive them
        guideViews.setOnTouchListener((View.OnTouchListener) (new View.OnTouchListener() {
            public final boolean onTouch(View v, MotionEvent motionEvent) {
                return true;
            }
        }));
        // The flag is written only after the overlay is attached, so an early return above leaves
        // the guide eligible for a later call.
        to.putBoolean("GUIDE_VIDEO_ALREADY_SHOW", true);

        return true;
    }

    /**
     * Returns the attached overlay, or null when either argument is null.
     */
    public static final SecretVaultGuideView addSecretVaultGuide(Context context, final ViewGroup parent) {
        SecretVaultGuideView guideViews = null;
        if (context != null && parent != null) {
            guideViews = new SecretVaultGuideView(context);
            parent.addView((View) guideViews, -1, -1);

            TextView btnGet = (TextView) (guideViews.findViewById(R.id.btn_get));
            if (btnGet != null) {
                int border = ScreenUtils.dpToPx(2.0F);
                int colors = context.getResources().getColor(R.color.accent_color);
                btnGet.setBackground(makeBackground$default(null, colors, border, null, 9, null));
                final SecretVaultGuideView guideView = guideViews;
                btnGet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Stops the overlay's animations first, then detaches it from the parent.
                        guideView.cancelAnimations();
                        parent.removeView((View) guideView);
                    }
                });
            }

            // Consuming every event here as well keeps the overlay modal until its button removes
            // it.
            guideViews.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View v, MotionEvent motionEvent) {
                    return true;
                }
            });
        }

        return guideViews;
    }
}
