// Stand-in for the private SDK class com.android.absbase.ui.activity.SuggestActivity: the screen
// an in-app ad opens; it lays out the ad's layout, has NativeAdBinder fill it from the extras and
// reports the ad closed when it finishes.
package com.android.absbase.ui.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import com.adsdk.core.loader.AdPool;
import com.android.absbase.ui.BaseActivity;
import com.android.absbase.ui.view.NativeAdBinder;

public class SuggestActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup adView = (ViewGroup) getLayoutInflater().inflate(getIntent().getIntExtra("layout_id", 0), null);
        setContentView(adView);
        if (!NativeAdBinder.Companion.createWithDefaultIds(adView).bindFromIntent(getIntent())) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            AdPool.getInstance().notifyClosed(getIntent().getStringExtra("key_1"));
        }
    }
}
