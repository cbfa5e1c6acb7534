/*
 * An image view that keeps a checked flag and swaps its background and image between a checked
 * pair and an unchecked pair of drawables, all read from XML styleable attributes. The constructor
 * reads the attributes and applies the pair for the initial state, and setChecked makes the same
 * choice whenever the state really changes. A listener given to setOnClickListener is wrapped, so
 * each click first forces the checked state to true and then forwards the click. Clicking
 * therefore only checks the view; setChecked(false) or toggle can uncheck it.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.android.absbase.ui.widget.RippleImageView;
import com.syneno.R;

public class CheckableImageView extends RippleImageView implements Checkable {

    /**
     * Background drawables for each state. Each is null when its attribute was absent or gave a
     * color of 0, and then a state change leaves the current background as it is.
     */
    private Drawable uncheckedBackground;
    private Drawable checkedBackground;

    /**
     * The caller's listener, called by the wrapper installed in setOnClickListener once the view
     * has been checked.
     */
    private OnClickListener clickListener;

    private boolean checked = false;
    private Drawable uncheckedImage;
    private Drawable checkedImage;

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
        init();
    }

    public CheckableImageView(Context context) {
        this(context, null);
    }

    private void initAttributes(AttributeSet attrs) {
        if(attrs != null) {
            TypedArray array = getContext()
                    .obtainStyledAttributes(attrs, R.styleable.CheckableImageView);

            // Styleable indices: 0 and 1 are the unchecked and checked backgrounds, 2 is the
            // initial checked flag, and 3 and 4 are the unchecked and checked images. A value of
            // -1 means there is no resource reference.
            int uncheckedImageId = array.getResourceId(3, -1);
            int checkedImageId = array.getResourceId(4, -1);

            // index 0/1 hold either a drawable resource or a plain color
            int uncheckedBackgroundColorID = array.getResourceId(0, -1);
            int checkedBackgroundColorId = array.getResourceId(1, -1);

            if(uncheckedImageId != -1) {
                uncheckedImage = getResources().getDrawable(uncheckedImageId);
            }

            if(checkedImageId != -1) {
                checkedImage = getResources().getDrawable(checkedImageId);
            }

            // With no resource reference the attribute is read as a literal color. A color of 0
            // counts as unset, so no drawable is created for it.
            if(uncheckedBackgroundColorID == -1) {
                int uncheckedBackgroundColor = array.getColor(0, 0);
                if(uncheckedBackgroundColor != 0) {
                    uncheckedBackground = new ColorDrawable(uncheckedBackgroundColor);
                }
            } else {
                uncheckedBackground = getResources().getDrawable(uncheckedBackgroundColorID);
            }

            if(checkedBackgroundColorId == -1) {
                int checkedBackgroundColor = array.getColor(1, 0);
                if(checkedBackgroundColor != 0) {
                    checkedBackground = new ColorDrawable(checkedBackgroundColor);
                }
            } else {
                checkedBackground = getResources().getDrawable(checkedBackgroundColorId);
            }

            checked = array.getBoolean(2, false);

            // The initial state is applied here rather than through setChecked. setChecked ignores
            // calls that don't change the flag, and checked already holds the XML value.
            if(checked) {
                if(checkedBackground != null) {
                    setBackgroundDrawable(checkedBackground);
                }
                if(checkedImage != null) {
                    setImageDrawable(checkedImage);
                }
            } else {
                if(uncheckedBackground != null) {
                    setBackgroundDrawable(uncheckedBackground);
                }
                if(uncheckedImage != null) {
                    setImageDrawable(uncheckedImage);
                }
            }

            array.recycle();
        }
    }

    private void init() {}

    @Override
    public void setChecked(boolean isChecked) {
        // Acts only on a real change, so repeated calls with the same value do nothing. If the new
        // state has no drawable, the previous one stays on screen.
        if(checked != isChecked) {
            checked = isChecked;

            if (checked) {
                if(checkedBackground != null) {
                    setBackgroundDrawable(checkedBackground);
                }

                if(checkedImage != null) {
                    setImageDrawable(checkedImage);
                }
            } else {
                if(uncheckedBackground != null) {
                    setBackgroundDrawable(uncheckedBackground);
                }

                if(uncheckedImage != null) {
                    setImageDrawable(uncheckedImage);
                }
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
        // Each call replaces the earlier wrapper. Passing null still installs a wrapper, so the
        // view stays clickable and still checks itself when clicked.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking comes first, so the caller's listener sees isChecked() return true.
                setChecked(true);

                if(CheckableImageView.this.clickListener != null) {
                    CheckableImageView.this.clickListener.onClick(v);
                }
            }
        });
    }
}
