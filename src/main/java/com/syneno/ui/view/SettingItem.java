/*
 * Builds one settings row by inflating its layout into itself and filling it from the SettingItem
 * styled attributes: title, an optional description, an optional icon and whether the right side
 * shows the switch or the arrow. getCheck and setCheck pass straight through to the SettingCheck.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syneno.R;

/**
 * One row of a settings screen: icon, title, optional description, and on the right either an
 * arrow or a switch (SettingCheck) whose state is {@link #getCheck()}.
 */
public class SettingItem extends RelativeLayout {
    TextView mStatus;
    ImageView mSettingIv;
    ImageView mSettingIvRight;
    SettingCheck mSettingCheck;
    TextView mSettingTitle;
    TextView mSettingDesc;
    TextView tvNewFunction;
    ImageView mArrowRight;
    RelativeLayout mRightLayout;
    View mRedDot;

    public SettingItem(Context context) {
        this(context, null);
    }

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's views become children of this RelativeLayout; this
        // has to happen before the view fields are read below.
        LayoutInflater.from(context).inflate(R.layout.view_setting_item, this, true);
        new SettingItem_ViewBinding(this, this);
        // The attributes are read from the SettingItem styleable and recycled only after the last
        // read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItem);
        mSettingTitle.setText(a.getString(R.styleable.SettingItem_settingTitle));
        String desc = a.getString(R.styleable.SettingItem_settingDesc);
        mSettingDesc.setText(desc);
        // A missing settingDesc attribute gives null, which hides the description so it takes no
        // space; an empty string still shows it.
        mSettingDesc.setVisibility(desc == null ? GONE : VISIBLE);
        // 0 means no icon attribute was set, and the layout's own image is then left as it is.
        int icon = a.getResourceId(R.styleable.SettingItem_settingIcon, 0);
        if (icon != 0) {
            mSettingIv.setImageResource(icon);
        }
        // A switch row shows the SettingCheck instead of the arrow.
        boolean showCheck = a.getBoolean(R.styleable.SettingItem_settingShowCheck, false);
        // The default is false, so a row without the attribute shows the arrow.
        mSettingCheck.setVisibility(showCheck ? VISIBLE : GONE);
        mArrowRight.setVisibility(showCheck ? GONE : VISIBLE);
        a.recycle();
    }

    public boolean getCheck() {
        return mSettingCheck.isChecked();
    }

    public void setCheck(boolean check) {
        mSettingCheck.setCheck(check);
    }
}
