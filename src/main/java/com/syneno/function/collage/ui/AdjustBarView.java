/*
 * Wraps a numeric seek bar that maps raw progress into a configurable range and prints the result
 * on the bar. The bar is looked up in onFinishInflate, which installs a listener that first passes
 * raw progress to the OnProgressListener and then formats the mapped value as the label. setRange
 * and setDefaultProgress use the seek bar, so they work only after inflation.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.syneno.R;
import com.syneno.function.adjust.FilterManager;
import com.syneno.ui.view.CustomNumSeekBar;
import com.syneno.ui.view.CustomNumSeekBarListener;

public class AdjustBarView extends LinearLayout {

    public interface OnProgressListener {
        void onProgress(int progress);
    }

    private int defaultProgress = 0;

    private CollageSeekBar seekBar;

    /**
     * Base and scale fed to FilterManager.mapPercentToRange; a negative base also marks the range
     * as signed.
     */
    private float baseValue;

    private float scale;

    private OnProgressListener progressListener;

    public AdjustBarView(Context context) {
        this(context, null);
    }

    public AdjustBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdjustBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDefaultProgress(int progress) {
        this.defaultProgress = progress;
        seekBar.setProgress(defaultProgress);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        seekBar = (CollageSeekBar) findViewById(R.id.collage_adjust_seekbar);

        CustomNumSeekBarListener l = new CustomNumSeekBarListener() {
            @Override
            public void onProgressChanged(CustomNumSeekBar seekBar, int progress, boolean fromUser) {
                if (progressListener != null) {
                    progressListener.onProgress(progress);
                }
                Float val = FilterManager.mapPercentToRange(progress, baseValue, scale);
                String value = String.format("%.1f", val);
                String fllag = "";

                // Signed range: always one decimal place, with a '+' only for positive values, so
                // 0 shows as '0.0' and negatives carry the minus sign from formatting.
                if (baseValue < 0) {
                    if (val > 0) {
                        fllag = "+";
                    }
                    AdjustBarView.this.seekBar.setText(fllag + value);
                } else {
                    // Unsigned range: values of 10 and above are cut to an integer, so 12.7 shows
                    // '12', while smaller values use the float's own text, such as '3.5'.
                    if (val >= 10) {
                        AdjustBarView.this.seekBar.setText(fllag + val.intValue());
                    } else {
                        AdjustBarView.this.seekBar.setText(fllag + val);
                    }
                }
            }

            @Override
            public void onStartTracking(CustomNumSeekBar seekBar) {

            }

            @Override
            public void onStopTracking(CustomNumSeekBar seekBar) {

            }
        };
        seekBar.setOnSeekBarChangeListener(l);
    }

    public void setOnProgressListener(OnProgressListener l) {
        this.progressListener = l;
    }

    public void setRange(float val, float scale) {
        baseValue = val;
        this.scale = scale;
        // The vertical line is shown only for signed ranges.
        seekBar.setShowVerticalLine(val < 0);
    }
}
