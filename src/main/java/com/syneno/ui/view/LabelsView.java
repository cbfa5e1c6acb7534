/*
 * Arranges labels as a flow layout. setLabels fills it with one TextView per data item and keeps
 * that item in labelDatas at the same index as its child. A label's selection is its TextView's
 * selected flag; changeSelection is the one place that changes that flag and tells the
 * select-change and select-size listeners. onMeasure and onLayout use the same wrapping rule, so
 * the measured height matches the rows laid out. The selection mode is multi unless the
 * labelSelectType XML attribute sets it.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syneno.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out one TextView per label, left to right, wrapping to a new row when a row is full. A tap
 * toggles the label's selection (single or multi select), then the click listener runs.
 */
public class LabelsView extends ViewGroup {
    /**
     * These values match what the labelSelectType attribute may hold.
     */
    public static final int SELECT_SINGLE = 1;
    public static final int SELECT_MULTI = 2;

    /**
     * An 8dp gap between labels and between rows, also used as label padding: 16dp at the sides,
     * 8dp at top and bottom.
     */
    private final int spacing;
    private int selectType = SELECT_MULTI;
    /**
     * Kept in step with the children by index; getSelectLabelDatas and changeSelection depend on
     * that, so children must only be added through setLabels.
     */
    private final List<Object> labelDatas = new ArrayList<>();
    private OnLabelClickListener labelClickListener;
    private OnLabelSelectChangeListener labelSelectChangeListener;
    private OnLabelSelectSizeChangeListener labelSelectSizeChangeListener;

    public LabelsView(Context context) {
        this(context, null);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabelsView);
            selectType = a.getInt(R.styleable.LabelsView_labelSelectType, SELECT_MULTI);
            a.recycle();
        }
    }

    /** Replaces the labels; the old ones go without any listener being told. */
    public <T> void setLabels(List<T> labels, LabelFormatter<T> formatter) {
        // Children and data are cleared together to keep their indexes paired. A null list leaves
        // the view empty.
        removeAllViews();
        labelDatas.clear();
        if (labels == null) {
            return;
        }
        for (int i = 0; i < labels.size(); i++) {
            final T data = labels.get(i);
            final int position = i;
            final TextView label = new TextView(getContext());
            // The formatter also receives the TextView, so it can style it as well as return its
            // text.
            label.setText(formatter.getLabelText(label, i, data));
            label.setBackgroundResource(R.drawable.settings_label_bg);
            label.setPadding(spacing * 2, spacing, spacing * 2, spacing);
            // A tap toggles the label, so in single mode tapping the selected label unselects it.
            // The click listener runs after any selection listeners.
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setLabelSelected(label, !label.isSelected());
                    if (labelClickListener != null) {
                        labelClickListener.onLabelClick(label, data, position);
                    }
                }
            });
            labelDatas.add(data);
            addView(label);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getLabels() {
        // The caller chooses T without a check; a wrong T only fails later with a
        // ClassCastException, where an item is used. The list returned is labelDatas itself.
        return (List<T>) labelDatas;
    }

    /** Selects or unselects one label; in single mode selecting it unselects the others. */
    public void setLabelSelected(TextView label, boolean selected) {
        // Asking for the state a label already has does nothing, and no listener is told.
        if (label.isSelected() == selected) {
            return;
        }
        // In single mode the other labels are cleared first, so the listeners see the old label go
        // off before the new one comes on. Switching from A to B reports a selected size of 0,
        // then 1.
        if (selected && selectType == SELECT_SINGLE) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != label) {
                    // The cast holds because setLabels only adds TextViews.
                    changeSelection((TextView) getChildAt(i), false);
                }
            }
        }
        changeSelection(label, selected);
    }

    public void clearSelection() {
        // Only labels that were selected fire the listeners, once each.
        for (int i = 0; i < getChildCount(); i++) {
            changeSelection((TextView) getChildAt(i), false);
        }
    }

    public List<Object> getSelectLabelDatas() {
        List<Object> selected = new ArrayList<>();
        // The result follows label order, not the order in which labels were selected.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).isSelected()) {
                selected.add(labelDatas.get(i));
            }
        }
        return selected;
    }

    private void changeSelection(TextView label, boolean selected) {
        if (label.isSelected() == selected) {
            return;
        }
        label.setSelected(selected);
        // The child index is also the labelDatas index of this label's data.
        int position = indexOfChild(label);
        if (labelSelectChangeListener != null) {
            labelSelectChangeListener.onLabelSelectChange(label, labelDatas.get(position), selected, position);
        }
        if (labelSelectSizeChangeListener != null) {
            List<Object> selectedDatas = getSelectLabelDatas();
            labelSelectSizeChangeListener.onLabelSelectSizeChange(selectedDatas.size(), selectedDatas);
        }
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        labelClickListener = listener;
    }

    public void setOnLabelSelectChangeListener(OnLabelSelectChangeListener listener) {
        labelSelectChangeListener = listener;
    }

    public void setOnLabelSelectSizeChangeListener(OnLabelSelectSizeChangeListener listener) {
        labelSelectSizeChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width available to the rows inside the padding.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // When the width is unspecified, nothing wraps and every label sits in one row.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // With maxWidth 300, spacing 16 and labels 120px wide, the first ends at x = 136 and
            // the second fits (136 + 120 = 256), leaving x = 272; the third would reach 392, so it
            // wraps. The x > 0 test puts a label wider than the row on a row of its own, never
            // after an empty row.
            if (bounded && x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                height += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            // The width leaves out the gap after the last label of a row.
            width = Math.max(width, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The last row's height is added with no gap after it.
        height += rowHeight;
        // resolveSize keeps the size within the limits the parent gave.
        setMeasuredDimension(
                resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right limit in this view's own coordinates, inside the padding.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Matches the wrap in onMeasure when the view is laid out at the width it was measured
            // with, since x here includes the left padding.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
                y += rowHeight + spacing;
                x = getPaddingLeft();
                rowHeight = 0;
            }
            // Each label keeps its measured size and sits at the top of its row.
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }

    public interface LabelFormatter<T> {
        String getLabelText(TextView label, int position, T data);
    }

    public interface OnLabelClickListener {
        void onLabelClick(TextView label, Object data, int position);
    }

    public interface OnLabelSelectChangeListener {
        void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position);
    }

    public interface OnLabelSelectSizeChangeListener {
        void onLabelSelectSizeChange(int size, List<Object> selectLabelDatas);
    }
}
