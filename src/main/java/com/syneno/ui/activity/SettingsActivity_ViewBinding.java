/*
 * Connects a SettingsActivity to its settings screen. The constructor looks up six required views
 * under source, stores them in the activity's fields, and routes each click through a debouncing
 * listener to the matching handler on the activity. The binding keeps its own references to those
 * views so that unbind can detach their listeners. unbind nulls the activity fields, the listeners
 * and the stored views, and a second call throws IllegalStateException.
 */
package com.syneno.ui.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syneno.R;
import com.syneno.ui.view.SettingItem;

public class SettingsActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; null marks the binding as already released.
     */
    private SettingsActivity target;
    private View toolbarBackView;
    private View feedbackView;
    private View aboutView;
    private View secretVaultView;
    private View premiumView;
    private View helpCenterView;

    public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
        this.target = target;
        // findRequiredView fails with an error naming the field and method in this description
        // when the id is missing under source, and castView does the same when the view has a
        // different type.
        View view = Utils.findRequiredView(source, R.id.setting_back, "field 'mToolbarBack' and method 'onToolbarClick'");
        target.mToolbarBack = Utils.castView(view, R.id.setting_back, "field 'mToolbarBack'", ImageView.class);
        this.toolbarBackView = view;
        // DebouncingOnClickListener drops a repeat click that arrives before the main thread has
        // re-enabled clicks after the first one, so a fast double tap runs onToolbarClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onToolbarClick();
            }
        });
        View view2 = Utils.findRequiredView(source, R.id.setting_feedback, "field 'mSettingFeedback' and method 'onSettingFeedbackClicked'");
        target.mSettingFeedback = Utils.castView(view2, R.id.setting_feedback, "field 'mSettingFeedback'", SettingItem.class);
        this.feedbackView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSettingFeedbackClicked();
            }
        });
        View view3 = Utils.findRequiredView(source, R.id.setting_about, "field 'mSettingAbout' and method 'onSettingAboutClicked'");
        target.mSettingAbout = Utils.castView(view3, R.id.setting_about, "field 'mSettingAbout'", SettingItem.class);
        this.aboutView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSettingAboutClicked();
            }
        });
        // Each remaining view follows the same find, cast, store and debounced-click pattern.
        View view4 = Utils.findRequiredView(source, R.id.setting_secret_vault, "field 'mSettingItemSecretVault' and method 'onSettingSecretVaultClicked'");
        target.mSettingItemSecretVault = Utils.castView(view4, R.id.setting_secret_vault, "field 'mSettingItemSecretVault'", SettingItem.class);
        this.secretVaultView = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSettingSecretVaultClicked();
            }
        });
        View view5 = Utils.findRequiredView(source, R.id.setting_premium, "field 'mSettingPremium' and method 'onSettingPremiumClicked'");
        target.mSettingPremium = Utils.castView(view5, R.id.setting_premium, "field 'mSettingPremium'", SettingItem.class);
        this.premiumView = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSettingPremiumClicked();
            }
        });
        View view6 = Utils.findRequiredView(source, R.id.setting_help_center, "field 'settingHelpCenter' and method 'onSettingHelpCenterClicked'");
        target.settingHelpCenter = Utils.castView(view6, R.id.setting_help_center, "field 'settingHelpCenter'", SettingItem.class);
        this.helpCenterView = view6;
        view6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSettingHelpCenterClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // target is copied to a local before the field is nulled, so the method can still clear
        // the activity's fields after marking the binding released.
        SettingsActivity target = this.target;
        if (target != null) {
            this.target = null;
            target.mToolbarBack = null;
            target.mSettingFeedback = null;
            target.mSettingAbout = null;
            target.mSettingItemSecretVault = null;
            target.mSettingPremium = null;
            target.settingHelpCenter = null;
            // Removing the listeners drops the anonymous classes' references to the activity,
            // which the views would otherwise keep.
            this.toolbarBackView.setOnClickListener(null);
            this.toolbarBackView = null;
            this.feedbackView.setOnClickListener(null);
            this.feedbackView = null;
            this.aboutView.setOnClickListener(null);
            this.aboutView = null;
            this.secretVaultView.setOnClickListener(null);
            this.secretVaultView = null;
            this.premiumView.setOnClickListener(null);
            this.premiumView = null;
            this.helpCenterView.setOnClickListener(null);
            this.helpCenterView = null;
            return;
        }
        // Reached only when the binding was already unbound.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
