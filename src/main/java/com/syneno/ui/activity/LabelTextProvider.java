/*
 * Formats each LabelBean shown in a LabelsView as its own label text, through one shared instance.
 */
package com.syneno.ui.activity;

import android.widget.TextView;

import com.syneno.ui.view.LabelsView;
import com.syneno.utils.LabelBean;

final class LabelTextProvider<T> implements LabelsView.LabelFormatter<LabelBean> {
    public static final LabelTextProvider INSTANCE;

    @Override
    public final String getLabelText(TextView textView, int idx, LabelBean data) {
        // The TextView and the index are ignored.
        return data.getLabelText();
    }

    static {
        LabelTextProvider<?> labelTextProvider = new LabelTextProvider<>();
        INSTANCE = labelTextProvider;
    }
}
