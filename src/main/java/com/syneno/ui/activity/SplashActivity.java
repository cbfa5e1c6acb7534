/*
 * Runs at app start: it records the launch, increments the open count, queries purchases, and then
 * shows either the privacy check or a timed splash. Both paths end in proceedToMain, which opens
 * billing or the main screen and finishes this activity. A main-thread handler holds the splash
 * timer and is cleared in onDestroy.
 */
package com.syneno.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syneno.R;
import com.syneno.app.AppConfigStore;
import com.syneno.billing.BillingActivity;
import com.syneno.function.billing.BillingConfig;
import com.syneno.function.billing.BillingService;
import com.syneno.log.Logger;
import com.syneno.stats.ExportCounter;
import com.syneno.ui.view.PrivacyCheckView;

public class SplashActivity extends Activity {
    private RelativeLayout splashLayout;
    /**
     * Created with the activity; its purchase query starts in onCreate and it is refreshed in
     * onDestroy.
     */
    private BillingService billingHelper = BillingService.Companion.create();
    private final Handler splashHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfigStore.INSTANCE.setEnterAppEveryTime(true);
        // recordLaunch runs before any getLaunchCount read in this class.
        AppConfigStore.INSTANCE.recordLaunch();
        setContentView(R.layout.activity_splash);
        ExportCounter.setOpenCount(ExportCounter.getOpenCount() + 1);
        billingHelper.queryPurchases(this, false);

        // The privacy check appears only when the user has not yet agreed to it and billing is
        // disabled. Every other case gets the splash.
        if (!ExportCounter.isPrivacyAccepted() && !BillingConfig.instance.isBillingEnabled()) {
            showPrivacyCheck();
        } else {
            showSplashScreen();
        }
    }

    private void showSplashScreen() {
        splashLayout = (RelativeLayout) ((ViewStub) findViewById(R.id.viewstub_splash)).inflate();
        ImageView splashBg = (ImageView) splashLayout.findViewById(R.id.iv_background);
        splashLayout.findViewById(R.id.icon);
        splashLayout.findViewById(R.id.title);
        if (splashBg != null) {
            splashBg.setVisibility(View.GONE);
        }
        // A launch count of 1 waits 5000 ms, and any other count waits 3000 ms.
        long splashDelay = AppConfigStore.INSTANCE.getLaunchCount() == 1 ? 5000L : 3000L;
        splashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                proceedToMain();
            }
        }, splashDelay);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showPrivacyCheck() {
        Logger.logTaggedDetail("", "", "");
        PrivacyCheckView privacyView = (PrivacyCheckView) ((ViewStub) findViewById(R.id.viewstub_privacy_check)).inflate();
        privacyView.setOnPrivacyViewClickListener(new PrivacyCheckView.OnPrivacyViewClickListener() {
            @Override
            public void onAgree() {
                ExportCounter.markPrivacyAccepted();
                proceedToMain();
                Logger.logTaggedDetail("", "", "");
            }
        });
    }

    private void proceedToMain() {
        BillingConfig.instance.onConfigUpdated();
        // Only a launch count of 1, with billing enabled, no purchase history and an applicable
        // offer, goes to BillingActivity with MainActivity as the follow-up class; every other
        // case opens MainActivity directly.
        if (AppConfigStore.INSTANCE.getLaunchCount() == 1 && !BillingConfig.instance.hasPurchaseHistory()
                && BillingConfig.instance.isBillingEnabled() && BillingConfig.instance.isOfferApplicable()) {
            BillingActivity.startForResult(this, "splash", MainActivity.class);
        } else {
            MainActivity.start(this, true);
        }
        // Comes after the start call and before finish, so the transition applies to this switch
        // of screens.
        overridePendingTransition(R.anim.activity_no_animation, R.anim.activity_close_exit);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending splash runnable, so leaving during the delay does not start the main
        // screen after this activity is gone.
        splashHandler.removeCallbacksAndMessages(null);
        billingHelper.refresh();
    }
}
