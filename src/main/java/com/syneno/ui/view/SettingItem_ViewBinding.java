/*
 * Fills a SettingItem's view fields by looking up each child ID under a given source view, and
 * empties them again when unbound. The constructor does every lookup at once. unbind() releases
 * them and works only once per binding.
 */
package com.syneno.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syneno.R;

public class SettingItem_ViewBinding implements Unbinder {
  /**
   * Kept until unbind; null afterwards marks the bindings as cleared.
   */
  private SettingItem target;

  public SettingItem_ViewBinding(SettingItem target, View source) {
    this.target = target;

    // Each required lookup throws if the ID is absent or the view has another type; the quoted
    // string names the field in that error.
    target.mStatus = Utils.findRequiredViewAsType(source, R.id.status, "field 'mStatus'", TextView.class);
    target.mSettingIv = Utils.findRequiredViewAsType(source, R.id.setting_iv, "field 'mSettingIv'", ImageView.class);
    target.mSettingIvRight = Utils.findRequiredViewAsType(source, R.id.setting_iv_right, "field 'mSettingIvRight'", ImageView.class);
    target.mSettingCheck = Utils.findRequiredViewAsType(source, R.id.setting_check, "field 'mSettingCheck'", SettingCheck.class);
    target.mSettingTitle = Utils.findRequiredViewAsType(source, R.id.setting_title, "field 'mSettingTitle'", TextView.class);
    target.mSettingDesc = Utils.findRequiredViewAsType(source, R.id.setting_desc, "field 'mSettingDesc'", TextView.class);
    target.tvNewFunction = Utils.findRequiredViewAsType(source, R.id.tvNewFunction, "field 'tvNewFunction'", TextView.class);
    target.mArrowRight = Utils.findRequiredViewAsType(source, R.id.arrow_right, "field 'mArrowRight'", ImageView.class);
    target.mRightLayout = Utils.findRequiredViewAsType(source, R.id.right_layout, "field 'mRightLayout'", RelativeLayout.class);
    // Bound as a plain View, so no type check applies here.
    target.mRedDot = Utils.findRequiredView(source, R.id.red_dot, "field 'mRedDot'");
  }

  @Override
  public void unbind() {
    SettingItem target = this.target;
    // A second unbind call fails instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropped first so this binding no longer references the item.
    this.target = null;

    target.mStatus = null;
    target.mSettingIv = null;
    target.mSettingIvRight = null;
    target.mSettingCheck = null;
    target.mSettingTitle = null;
    target.mSettingDesc = null;
    target.tvNewFunction = null;
    target.mArrowRight = null;
    target.mRightLayout = null;
    target.mRedDot = null;
  }
}
