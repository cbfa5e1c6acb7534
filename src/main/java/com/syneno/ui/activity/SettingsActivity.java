/*
 * A settings screen whose rows each open another screen and whose back arrow closes it; the view
 * fields are filled by ButterKnife.bind in onCreate, and onDestroy releases that binding.
 */
package com.syneno.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.syneno.R;
import com.syneno.app.Base2Activity;
import com.syneno.billing.BillingActivity;
import com.syneno.ui.view.SettingItem;

/**
 * Settings list: feedback, about, secret vault, premium and help centre, each opening its screen.
 */
public class SettingsActivity extends Base2Activity {
    ImageView mToolbarBack;
    SettingItem mSettingFeedback;
    SettingItem mSettingAbout;
    SettingItem mSettingItemSecretVault;
    SettingItem mSettingPremium;
    SettingItem settingHelpCenter;
    private Unbinder unbinder;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Binding must follow setContentView, and mToolbarBack is read right after it, so these
        // three calls stay in this order.
        unbinder = ButterKnife.bind(this);
        // Tints the back arrow with the shared button filter colour.
        mToolbarBack.setColorFilter(getResources().getColor(R.color.default_btn_color_filter));
    }

    @Override
    protected boolean isFullScreen() {
        // Tells Base2Activity that this screen is not full screen.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding after the base teardown, so the view fields stop referencing the
        // layout.
        unbinder.unbind();
    }

    void onToolbarClick() {
        finish();
    }

    void onSettingFeedbackClicked() {
        FeedbackActivity.start(this);
    }

    void onSettingAboutClicked() {
        startActivity(AboutActivity.newIntent(this));
    }

    void onSettingSecretVaultClicked() {
        SecretVaultSettingActivity.Companion.launch(this);
    }

    void onSettingPremiumClicked() {
        BillingActivity.start(this, "setting");
    }

    void onSettingHelpCenterClicked() {
        HelpCenterActivity.Launcher.start(this);
    }
}
