/*
 * A checkable, ripple-backed vertical tab made of an icon, a text label and a crown badge, all
 * inflated from a layout. A click toggles the checked state unless the button is already checked
 * and not clickable. Each change of state runs refreshState, which swaps the icon image or tint
 * and the text color. It then notifies a public listener and a package-level widget listener, in
 * that order. Appearance comes either from styled attributes or, after the layout-id constructor,
 * from setIcons and setTextColors.
 */
package com.syneno.function.edit.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.absbase.ui.widget.RippleLinearLayout;
import com.syneno.R;
import com.syneno.utils.ViewUtils;

public class CustomTabButton extends RippleLinearLayout implements Checkable {
    private ImageView iconView;
    private ImageView crownView;
    private TextView textView;
    private boolean checked = false;
    /**
     * When false, a click on a checked button does nothing, so it cannot be unchecked by tapping;
     * unchecked buttons still toggle on.
     */
    private boolean clickable = true;
    /**
     * When false, setChecked still updates state and visuals but calls no listener.
     */
    private boolean notifyOnChange = true;
    /**
     * Re-entry guard: if a listener calls setChecked during a callback, the state changes without
     * nested callbacks.
     */
    private boolean notifying;
    private View.OnClickListener clickListener;
    private OnCheckedChangeListener checkListener;
    private OnCheckedChangeListener widgetListener;
    /**
     * Image ids use -1 for "none", and refreshState then falls back to tinting with the matching
     * color.
     */
    private int checkedImage, checkedColor;
    private int uncheckedImage, uncheckedColor;
    private ColorFilter colorFilter;
    /**
     * Text colors use 0 for "not set", so fully transparent black cannot be chosen as a text
     * color.
     */
    private int uncheckedTextColor = 0;
    private int checkedTextColor = 0;

    /**
     * The given layout must contain views with ids image, text and iv_crown. The icon's current
     * filter is saved so refreshState can restore the original tint.
     */
    public CustomTabButton(Context context, int layoutId) {
        super(context);
        initView(context);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutId, this, true);
        iconView = (ImageView) findViewById(R.id.image);
        textView = (TextView) findViewById(R.id.text);
        crownView = (ImageView) findViewById(R.id.iv_crown);
        colorFilter = iconView.getColorFilter();
        ViewUtils.applyTypeface(textView);
    }

    /**
     * colorFilter stays null in this constructor.
     */
    public CustomTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        applyAttributes(attrs);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // Registered on super because this class's setOnClickListener only stores the caller's
        // listener; toggling first means that listener already sees the new state.
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChecked() && clickable == false) {
                    return;
                }
                toggle();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    private void applyAttributes(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs,
                R.styleable.CustomRaidoTabButton);

        // Attributes are read by index within the CustomRaidoTabButton styleable; index 0 chooses
        // the layout to inflate, defaulting to custom_radio_tab_button_layout.
        int defaultRes = array.getResourceId(0, R.layout.custom_radio_tab_button_layout);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(defaultRes, this, true);
        iconView = (ImageView) findViewById(R.id.image);
        textView = (TextView) findViewById(R.id.text);
        crownView = (ImageView) findViewById(R.id.iv_crown);
        ViewUtils.applyTypeface(textView);
        uncheckedImage = array.getResourceId(4, -1);
        checkedImage = array.getResourceId(6, -1);
        if (uncheckedImage != -1) {
            iconView.setImageResource(uncheckedImage);
        }
        String title = array.getString(7);
        if (title != null) {
            textView.setText(title);
        }

        uncheckedTextColor = array.getColor(8, 0);
        checkedTextColor = array.getColor(9, 0);

        // checked is still false from its initializer here, so only the unchecked branch can run;
        // a checked initial state is applied by setChecked below through refreshState.
        if (!checked) {
            if (uncheckedTextColor != 0) {
                textView.setTextColor(uncheckedTextColor);
            }
        } else {
            if (checkedTextColor != 0) {
                textView.setTextColor(checkedTextColor);
            }
        }

        // No listener is set yet during construction, so this cannot call back. clickable and
        // notifyOnChange are read only after it.
        setChecked(array.getBoolean(1, false));
        clickable = array.getBoolean(2, true);
        notifyOnChange = array.getBoolean(3, true);
        array.recycle();
    }

    private void setImage(int id) {
        uncheckedImage = id;
    }

    private void setCheckedImage(int id) {
        checkedImage = id;
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setCrownVisible(boolean show) {
        if (show) {
            crownView.setVisibility(VISIBLE);
        } else {
            crownView.setVisibility(GONE);
        }
    }

    /**
     * Pass -1 as an image id to tint with the color instead; the new values are applied
     * immediately through refreshState.
     */
    public void setIcons(int uncheckedImage, int checkedImage, int uncheckedColor, int checkedColor) {
        this.uncheckedImage = uncheckedImage;
        this.checkedImage = checkedImage;
        this.uncheckedColor = uncheckedColor;
        this.checkedColor = checkedColor;
        refreshState();
    }


    /**
     * A zero argument leaves that color as it was. The unchecked color goes onto the text at once,
     * whatever the current state; the checked color is only stored until the next refreshState.
     */
    public void setTextColors(int uncheckedTextColor, int checkedTextColor) {
        if (uncheckedTextColor != 0) {
            this.uncheckedTextColor = uncheckedTextColor;
            textView.setTextColor(uncheckedTextColor);
        }

        if (checkedTextColor != 0) {
            this.checkedTextColor = checkedTextColor;
        }
    }

    public void setTextViewVisibility(int visibility) {
        textView.setVisibility(visibility);
    }

    /**
     * Checked: set checkedImage if present, else tint with checkedColor. Unchecked: restore the
     * saved filter when checkedColor is -1, else tint with uncheckedColor, then set uncheckedImage
     * if present. E.g. after setIcons(-1, -1, grey, blue), checked tints blue and unchecked tints
     * grey.
     */
    private void refreshState() {
        if (isChecked()) {
            if (checkedImage != -1) {
                iconView.setImageResource(checkedImage);
            } else {
                iconView.setColorFilter(checkedColor);
            }

            if (checkedTextColor != 0) {
                textView.setTextColor(checkedTextColor);
            }
        } else {
            if (checkedColor == -1) {
                iconView.setColorFilter(colorFilter);
            } else {
                iconView.setColorFilter(uncheckedColor);
            }
            if (uncheckedImage != -1) {
                iconView.setImageResource(uncheckedImage);
            }

            if (uncheckedTextColor != 0) {
                textView.setTextColor(uncheckedTextColor);
            }
        }
        invalidate();
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        clickListener = l;
    }

    /**
     * Applies alpha (0 to 255) to the icon, and rebuilds the text's default color with the same
     * RGB; e.g. 128 on 0xFF336699 gives 0x80336699. A later refreshState with a text color set
     * replaces it.
     */
    public void setAlpha(int alpha) {
        iconView.setAlpha(alpha);
        int color = textView.getTextColors().getDefaultColor();
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        textView.setTextColor(Color.argb(alpha, r, g, b));
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current value again neither refreshes nor notifies.
        if (this.checked != checked) {
            this.checked = checked;
            refreshState();
            if (!notifying && notifyOnChange) {
                notifying = true;
                if (checkListener != null)
                    checkListener.onCheckedChanged(this, this.checked);
                if (widgetListener != null)
                    widgetListener.onCheckedChanged(this, this.checked);
                notifying = false;
            }
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkListener = listener;
    }

    void setOnCheckedChangeWidgetListener(OnCheckedChangeListener listener) {
        widgetListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CustomTabButton button, boolean isChecked);
    }

}
