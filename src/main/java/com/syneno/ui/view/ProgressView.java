/*
 * Shows an animated progress indicator by installing a circular or linear progress drawable as the
 * view's background and forwarding mode, progress and animation calls to it. applyAttributes reads
 * styled attributes, then builds a new drawable or restyles the current one, and then pushes mode
 * and progress values into it. When themeId is non-zero, the view registers with ThemeManager
 * while attached and re-runs applyStyle whenever the theme's resource id changes. With autoStart
 * set, animation follows the view's own visibility and its attach and detach.
 */
package com.syneno.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.syneno.R;
import com.syneno.ui.ThemeManager;
import com.syneno.ui.drawable.CircularProgressDrawable;
import com.syneno.ui.drawable.LinearProgressDrawable;
import com.syneno.utils.ViewUtils;

public class ProgressView extends View implements ThemeManager.ThemeListener {

    /**
     * Theme resource resolved from the XML attributes; when it is 0, attach and detach skip
     * ThemeManager registration entirely.
     */
    protected int themeId;
    /**
     * Starts at Integer.MIN_VALUE so the first onThemeChanged after attach applies the style,
     * unless ThemeManager returns that same value.
     */
    protected int lastTheme = Integer.MIN_VALUE;
    /**
     * Style the current drawable was built or last restyled with; applyAttributes compares against
     * it to skip restyling with the same style.
     */
    private int drawableStyle;
    private boolean autoStart = false;
    /**
     * Chooses the drawable class, and every progress getter and setter casts by this flag; the
     * cast holds because applyAttributes replaces the drawable whenever its class no longer
     * matches.
     */
    private boolean circular = true;
    private Drawable drawable;

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initialize(Context context, AttributeSet attrs,
                            int defStyleAttr, int defStyleRes) {
        // Attributes are applied first, so the drawable already exists when the theme id is read.
        applyAttributes(context, attrs, defStyleAttr, defStyleRes);
        themeId = ThemeManager.getThemeResourceId(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Passing null attrs and 0 for defStyleAttr means only values in styleRes are read; a style
     * that flips circular swaps the drawable.
     */
    public void applyStyle(int styleRes) {
        ViewUtils.applyStyle(this, styleRes);
        applyAttributes(getContext(), null, 0, styleRes);
    }

    /**
     * Example: circular false with a CircularProgressDrawable installed returns true, so
     * applyAttributes builds a LinearProgressDrawable.
     */
    private boolean needsNewDrawable(boolean isCircular) {
        if (drawable == null) {
            return true;
        } else if (isCircular) {
            return !(drawable instanceof CircularProgressDrawable);
        } else {
            return !(drawable instanceof LinearProgressDrawable);
        }
    }

    protected void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr,
                                   int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.ProgressView, defStyleAttr, defStyleRes);
        // Only attributes that have a value are visited, so autoStart and circular keep their
        // earlier values when a style passed to applyStyle leaves them out.
        final int attributeCount = typedArray.getIndexCount();
        boolean oldRunning = false;
        int progressDrawableStyle = 0;
        // The -1 values mean "not given"; only values read as 0 or above are pushed to the
        // drawable below.
        int progressMode = -1;
        float progression = -1f, secondaryProgression = -1f;
        for (int index = 0; index < attributeCount; index++) {
            int attr = typedArray.getIndex(index);
            // attribute indices within R.styleable.ProgressView
            if (attr == 0) {
                autoStart = typedArray.getBoolean(attr, false);
            } else if (attr == 1) {
                circular = typedArray.getBoolean(attr, true);
            } else if (attr == 4) {
                progressDrawableStyle = typedArray.getResourceId(attr, 0);
            } else if (attr == 3) {
                progressMode = typedArray.getInteger(attr, 0);
            } else if (attr == 2) {
                progression = typedArray.getFloat(attr, 0f);
            } else if (attr == 5) {
                secondaryProgression = typedArray.getFloat(attr, 0f);
            }
        }
        typedArray.recycle();

        // Without an explicit drawable style, the default circular or linear material style is
        // used.
        if (needsNewDrawable(circular)) {
            drawableStyle = progressDrawableStyle;
            if (drawableStyle == 0) {
                drawableStyle = circular ?
                        R.style.Material_Drawable_CircularProgress
                        : R.style.Material_Drawable_LinearProgress;
            }
            // The old drawable's running state is captured before it is replaced, so the animation
            // can continue on the new one.
            if (drawable != null && ((Animatable) drawable).isRunning()) {
                oldRunning = true;
            }
            drawable = circular ? new CircularProgressDrawable.CircularProgressBuilder(context, drawableStyle).build()
                    : new LinearProgressDrawable.LinearProgressBuilder(context, drawableStyle).build();
            ViewUtils.setBackground(this, drawable);
        } else if (progressDrawableStyle != 0 && drawableStyle != progressDrawableStyle) {
            drawableStyle = progressDrawableStyle;
            if (drawable instanceof CircularProgressDrawable) {
                ((CircularProgressDrawable) drawable).applyStyle(context, drawableStyle);
            } else {
                ((LinearProgressDrawable) drawable).applyStyle(context, drawableStyle);
            }
        }

        if (progressMode >= 0) {
            if (drawable instanceof CircularProgressDrawable) {
                ((CircularProgressDrawable) drawable).setProgressMode(progressMode);
            } else {
                ((LinearProgressDrawable) drawable).setProgressMode(progressMode);
            }
        }

        if (progression >= 0) {
            setProgress(progression);
        }

        if (secondaryProgression >= 0) {
            setSecondaryProgress(secondaryProgression);
        }

        // The restart comes after progress is set, so the new drawable starts animating with its
        // final values.
        if (oldRunning) {
            start();
        }
    }

    @Override
    public void onThemeChanged(ThemeManager.ThemeEvent event) {
        int themeResId = ThemeManager.getInstance().getCurrentResourceId(themeId);
        // Restyling happens only when the resolved resource id changes, so repeated theme events
        // with the same id do nothing.
        if (lastTheme != themeResId) {
            lastTheme = themeResId;
            applyStyle(lastTheme);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This callback also runs when an ancestor's visibility changes; those calls are ignored
        // here.
        if (changedView != this) {
            return;
        }
        if (autoStart) {
            if (visibility == View.GONE || visibility == View.INVISIBLE) {
                stop();
            } else {
                start();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == View.VISIBLE && autoStart) {
            start();
        }
        if (themeId != 0) {
            ThemeManager.getInstance().addListener(this);
            // Called with null right after registering, so the current theme is applied at once.
            onThemeChanged(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (autoStart) {
            // The animation is stopped before the view leaves the window, but only when autoStart
            // controls it.
            stop();
        }
        super.onDetachedFromWindow();
        if (themeId != 0) {
            ThemeManager.getInstance().removeListener(this);
        }
    }

    public int getProgressMode() {
        if (circular) {
            return ((CircularProgressDrawable) drawable).getProgressMode();
        } else {
            return ((LinearProgressDrawable) drawable).getProgressMode();
        }
    }

    public float getProgress() {
        if (circular) {
            return ((CircularProgressDrawable) drawable).getProgress();
        } else {
            return ((LinearProgressDrawable) drawable).getProgress();
        }
    }

    public float getSecondaryProgress() {
        if (circular) {
            return ((CircularProgressDrawable) drawable).getSecondaryProgress();
        } else {
            return ((LinearProgressDrawable) drawable).getSecondaryProgress();
        }
    }

    public void setProgress(float progress) {
        if (circular) {
            ((CircularProgressDrawable) drawable).setProgress(progress);
        } else {
            ((LinearProgressDrawable) drawable).setProgress(progress);
        }
    }

    public void setSecondaryProgress(float secondaryProgress) {
        if (circular) {
            ((CircularProgressDrawable) drawable).setSecondaryProgress(secondaryProgress);
        } else {
            ((LinearProgressDrawable) drawable).setSecondaryProgress(secondaryProgress);
        }
    }

    public void start() {
        // A null drawable makes start and stop do nothing.
        if (drawable != null) {
            ((Animatable) drawable).start();
        }
    }

    public void stop() {
        if (drawable != null) {
            ((Animatable) drawable).stop();
        }
    }
}
