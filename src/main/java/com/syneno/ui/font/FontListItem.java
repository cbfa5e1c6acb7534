package com.syneno.ui.font;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * One font in the font list: its name drawn in the font, and a progress bar while it downloads.
 */
public class FontListItem extends FrameLayout {
    private final TextView nameView;
    private final ProgressBar progressBar;

    public FontListItem(Context context) {
        super(context);
        nameView = new TextView(context);
        nameView.setGravity(Gravity.CENTER);
        addView(nameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setFont(String name, Typeface typeface) {
        nameView.setText(name);
        nameView.setTypeface(typeface);
    }

    /**
     * Download progress 0 to 100; the bar hides at 100, and -1 (a failed download) hides it too.
     */
    public void setProgress(int progress) {
        progressBar.setVisibility(progress >= 0 && progress < 100 ? VISIBLE : GONE);
        progressBar.setProgress(Math.max(progress, 0));
    }
}
