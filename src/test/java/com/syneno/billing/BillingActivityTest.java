/*
 * Tests the paywall, BillingActivity, as the first launch's splash opens it. setDiscountPercent
 * picks the style: 1 gives BillingView1, 2 gives BillingView2 and 3 gives BillingPromotionView1.
 * Owned purchases come from BillingManager's test hooks. Each test reads the paywall's views after
 * idling the main looper, because the store's answers come in as posted work. The retain dialog,
 * its once-per-period rule and the purchase gates are checked through the views and dialogs the
 * paywall leaves behind. The banner tests watch the MediaView's players through ShadowMediaPlayer.
 */
package com.syneno.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.billing.compat.BillingManager;
import com.syneno.R;
import com.syneno.app.AppConfigStore;
import com.syneno.billing.retain.RetainDialog;
import com.syneno.function.billing.BillingConfig;
import com.syneno.function.billing.BillingPromotionView1;
import com.syneno.function.billing.BillingView1;
import com.syneno.function.billing.BillingView2;
import com.syneno.ui.activity.MainActivity;
import com.syneno.ui.activity.SettingsActivityTest;
import com.syneno.ui.activity.SplashActivity;
import com.syneno.ui.adapter.QualityAdapter;
import com.syneno.ui.view.MediaView;
import com.syneno.utils.VideoQualityDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    /**
     * Owned purchases and the style choice outlive a test, so each test ends with none owned and
     * the first style selected again.
     */
    @After
    public void forgetPurchases() {
        BillingManager.clearOwnedForTest();
        BillingConfig.instance.setDiscountPercent(1);
    }

    /** The first launch's splash starts the paywall, to open home when it closes. */
    private static Intent paywallIntentFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts the next screen within 5 s of looper time. In the first launch that
        // next screen is the paywall.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Opens the paywall and lets the store's answers (SKU details) arrive. */
    private static BillingActivity open(Intent intent) {
        BillingActivity paywall = Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
        // Without this idle, the price views would still hold what they showed before the SKU
        // details arrived.
        shadowOf(Looper.getMainLooper()).idle();
        return paywall;
    }

    private static String text(BillingActivity paywall, int id) {
        return ((TextView) paywall.findViewById(id)).getText().toString();
    }

    private static View style(BillingActivity paywall) {
        // The chosen style view is the container's first child, so instanceof on it tells which
        // style was built.
        return ((ViewGroup) paywall.findViewById(R.id.rl_vip_container)).getChildAt(0);
    }

    @Test
    public void eachStyleShowsTheStorePrices() {
        Intent intent = paywallIntentFromSplash();
        assertEquals(BillingActivity.class.getName(), intent.getComponent().getClassName());
        BillingActivity paywall = open(intent);
        assertTrue(style(paywall) instanceof BillingView1);
        // The daily price comes from the yearly one: 94.99 / 365 = 0.2602, shown as $0.26.
        assertEquals("Billed yearly: $94.99 per year, only $0.26 a day. Cancel anytime.", text(paywall, R.id.tv_bottom_tip));
        // The premium ViewStub is still present, so it has not been inflated for a non-buyer.
        assertNotNull(paywall.findViewById(R.id.viewstub_premium));

        BillingConfig.instance.setDiscountPercent(2);
        paywall = open(intent);
        assertTrue(style(paywall) instanceof BillingView2);
        assertEquals("$94.99", text(paywall, R.id.tv_bottom_desp));

        // The promotion offers the first SKU with an introductory price: 20% off the first year.
        BillingConfig.instance.setDiscountPercent(3);
        paywall = open(intent);
        assertTrue(style(paywall) instanceof BillingPromotionView1);
        // Twenty percent off $94.99 is 75.992, shown as $75.99.
        assertEquals("1 year for $75.99", text(paywall, R.id.tv_top_title));
    }

    /** Opens the second style, whose banner's players (gathered in players) act as a device's do. */
    private static ActivityController<BillingActivity> secondStyle(List<ShadowMediaPlayer> players) {
        Intent intent = paywallIntentFromSplash();
        // EMULATE makes calls made in the wrong state act as a device's player does rather than
        // fail the test. players fills in creation order, so index 0 is the banner's first player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(shadow);
        });
        BillingConfig.instance.setDiscountPercent(2);
        return Robolectric.buildActivity(BillingActivity.class, intent).setup();
    }

    private static DataSource video(String path) {
        DataSource video = DataSource.toDataSource(path);
        // Registers media info for the path so the shadow player can take it as a data source.
        ShadowMediaPlayer.addMediaInfo(video, new ShadowMediaPlayer.MediaInfo());
        return video;
    }

    /** A second video given to the banner replaces the first on the same player. */
    @Test
    public void theBannerSwitchesToASecondVideo() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        MediaView banner = secondStyle(players).get().findViewById(R.id.mediaView);
        video("/first.mp4");
        banner.setDataSource("/first.mp4");
        DataSource second = video("/second.mp4");
        banner.setDataSource("/second.mp4");
        // players.get(0) is the only player created, so the second source went to the same player
        // and no new one was made.
        assertEquals(second, players.get(0).getDataSource());
    }

    /** Off the window the banner lets its player go; back on, a new one loads the same video. */
    @Test
    public void theBannerReleasesItsPlayerOffTheWindowAndReloadsItsVideoBackOn() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        MediaView banner = secondStyle(players).get().findViewById(R.id.mediaView);
        DataSource first = video("/first.mp4");
        banner.setDataSource("/first.mp4");
        ViewGroup parent = (ViewGroup) banner.getParent();
        // The index is kept so the banner goes back to its old place among its siblings.
        int index = parent.indexOfChild(banner);
        parent.removeView(banner);
        // Leaving the window released the first player, which puts it in END.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        parent.addView(banner, index);
        // A second player, index 1, was created on reattach and loaded the same first video.
        assertEquals(first, players.get(1).getDataSource());
    }

    @Test
    public void closingThePaywallReleasesTheBannerPlayer() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // destroy runs the full lifecycle down from setup, and the banner player is released on
        // the way.
        secondStyle(players).destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void theGalleryCrownOpensThePaywall() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_fun_edit).performClick();
        Activity gallery = SettingsActivityTest.next(home);
        gallery.findViewById(R.id.btn_crown).performClick();
        BillingActivity paywall = open(shadowOf(gallery).getNextStartedActivity());
        assertTrue(style(paywall) instanceof BillingView1);
    }

    @Test
    public void buyIsAnsweredUnpaidAndThePaywallStays() {
        BillingActivity paywall = open(paywallIntentFromSplash());
        // ll_buy is the buy button. The store answers without a purchase, so the paywall stays
        // open and the premium stub stays uninflated.
        paywall.findViewById(R.id.ll_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(paywall.isFinishing());
        assertFalse(BillingConfig.instance.hasPurchaseHistory());
        assertNotNull(paywall.findViewById(R.id.viewstub_premium));
        assertEquals(View.VISIBLE, paywall.findViewById(R.id.rl_vip_container).getVisibility());
    }

    @Test
    public void closingShowsTheRetainDialogOncePerPeriodAndThenOpensHome() {
        Intent intent = paywallIntentFromSplash();
        BillingActivity paywall = open(intent);
        // Back does not close the paywall at first: it shows the retain dialog instead, so
        // isFinishing stays false.
        paywall.onBackPressed();
        Dialog retain = ShadowDialog.getLatestDialog();
        assertTrue(retain instanceof RetainDialog);
        assertFalse(paywall.isFinishing());
        // It shows its words at a readable width, the description on one line.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's width must exceed half the paywall's width.
        assertTrue(retain.getWindow().getDecorView().getWidth() > paywall.getWindow().getDecorView().getWidth() / 2);
        for (int id : new int[] {R.id.tv_retain_title, R.id.tv_retain_description, R.id.time_count_tip}) {
            assertTrue(((TextView) retain.findViewById(id)).getText().length() > 0);
        }
        assertEquals(1, ((TextView) retain.findViewById(R.id.tv_retain_description)).getLineCount());
        retain.findViewById(R.id.btn_quit).performClick();
        // Quit finishes the paywall and starts home, as the splash asked.
        assertTrue(paywall.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(paywall).getNextStartedActivity().getComponent().getClassName());

        // Same period, same intent: back now finishes at once. The latest dialog is still the
        // first RetainDialog, so no new one was shown.
        BillingActivity again = open(intent);
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertSame(retain, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aPurchaseSetByTheTestShowsThePremiumPanelAndOpensTheGates() {
        BillingActivity paywall = open(paywallIntentFromSplash());
        // The year SKU is marked owned before the purchase starts, so the store answers it as
        // bought.
        BillingManager.setOwnedForTest(BillingConfig.instance.getYearSku());
        // "Try for free" in the retain dialog starts the purchase of the chosen plan.
        paywall.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_try_for_free).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BillingConfig.instance.hasPurchaseHistory());
        // Inflating a ViewStub removes it from the hierarchy, so a null lookup means the premium
        // panel was inflated. The plan container is hidden at the same time.
        assertNull(paywall.findViewById(R.id.viewstub_premium));
        assertEquals(View.GONE, paywall.findViewById(R.id.rl_vip_container).getVisibility());

        VideoQualityDialog.show(paywall, null, quality -> { });
        GridView qualities = ShadowDialog.getLatestDialog().findViewById(R.id.gv_quality);
        // For a buyer, the quality at position 4 in the list is not locked.
        assertFalse(((QualityAdapter) qualities.getAdapter()).isLocked(4));
        // A buyer gets no retain dialog, even in a new period.
        AppConfigStore.INSTANCE.setFgpsTime(0);
        // The latest dialog is recorded before back, so assertSame proves the back press opened no
        // dialog.
        Dialog retain = ShadowDialog.getLatestDialog();
        paywall.onBackPressed();
        assertTrue(paywall.isFinishing());
        assertSame(retain, ShadowDialog.getLatestDialog());
    }
}
