/*
 * Shows the app's about screen. It inflates the layout, binds the back icon and version text
 * through ButterKnife, applies the shared typeface to the visible texts and writes the version
 * name. The binding routes clicks on back, the ad info text and the privacy text to the handlers
 * here, which either close the screen or open a web page. The Unbinder taken in initViews is
 * released in onDestroy.
 */
package com.syneno.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.adsdk.core.AdSwitch;
import com.adsdk.core.ads.AdManager;
import com.android.absbase.utils.AdUtils;
import com.android.absbase.utils.AppUtils;
import com.syneno.R;
import com.syneno.app.Base2Activity;
import com.syneno.utils.ViewUtils;

public class AboutActivity extends Base2Activity {

    private Unbinder unbinder;
    @BindView(R.id.top_back)
    ImageView mToolbarBack;
    @BindView(R.id.about_version)
    TextView mAboutVersion;

    public static Intent newIntent(Context context) {
        return new Intent(context, AboutActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before showVersion, since mAboutVersion is only assigned when
        // ButterKnife binds the views.
        initViews(savedInstanceState);
        showVersion(savedInstanceState);
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    protected void initViews(Bundle savedInstanceState) {

        setContentView(R.layout.activity_about);
        // Binding looks the views up in the layout set just above, so it must follow
        // setContentView; the returned Unbinder is kept for onDestroy.
        unbinder = ButterKnife.bind(this);

        ViewUtils.applyTypeface(mAboutVersion);
        ViewUtils.applyTypeface((TextView) findViewById(R.id.about_name));
        ViewUtils.applyTypeface((TextView) findViewById(R.id.about_privacy));
        ViewUtils.applyTypeface((TextView) findViewById(R.id.about_ad));
        ViewUtils.applyTypeface((TextView) findViewById(R.id.tv_copyright));
        int colorId = (getResources().getColor(R.color.default_btn_color_filter));
        mToolbarBack.setColorFilter(colorId);
    }

    protected void showVersion(Bundle savedInstanceState) {
        // Prefixes the installed version name with V, so a version name of 2.1.0 is shown as
        // V2.1.0.
        String text = String.format("V%s", AppUtils.getVersionName(this, getPackageName()));
        mAboutVersion.setText(text);
    }

    @OnClick(R.id.top_back)
    void onClickBack() {
        finish();
    }

    @OnClick(R.id.about_ad)
    void onClickAd() {
        AppUtils.openUrl(this, "https://m.facebook.com/ads/audience_network/");
        // After the page is opened, debug builds or ad test mode also pass the click to AdManager.
        if (AdUtils.isDebug() || AdSwitch.isTestMode()) {
            AdManager.handleAdInfoClick();
        }
    }

    @OnClick(R.id.about_privacy)
    void onClickPrivacy() {
        AppUtils.openUrl(this, "https://docs.example/privacy-policy");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
