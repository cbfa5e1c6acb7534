/*
 * Runs the gallery screen: a ViewPager of three album pages (GalleryFragment2, GalleryFragment and
 * SecretVaultFragment, kept in that order in fragments) under a tab strip, and a bottom bar that
 * collects picked media before they go to CollageActivity or back to the caller as a result.
 * parseIntent turns the launching action into an entrance number, and initViews, onResume and the
 * click handlers read that number to decide which bars show and where Next leads. The pages report
 * back through selectionListener and pageListener, while selectTab, syncTab and PageChangeListener
 * keep currentIndex, the pager page and the tab underline in step. buildSectionsWithAds turns a
 * thumbnail list into date headers, rows of at most columns cells and interleaved ad items, and
 * writes per-section counts into a flags map.
 */
package com.syneno.function.gallery.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.absbase.AppContext;
import com.android.absbase.receiver.ScreenStatusBroadcastReceiver;
import com.android.absbase.ui.widget.RippleTextView;
import com.android.absbase.utils.DelayedTask;
import com.android.absbase.utils.DimenUtils;
import com.android.absbase.utils.Preferences;
import com.android.absbase.utils.ScreenUtils;
import com.android.absbase.utils.ToastUtils;
import com.android.permissions.compat.PermissionCallbacks;
import com.android.permissions.compat.PermissionHelper;
import com.android.permissions.compat.PermissionHelperProvider;
import com.syneno.R;
import com.syneno.ads.AdPlacement;
import com.syneno.ads.AdRuleList;
import com.syneno.app.AppConfigStore;
import com.syneno.app.Base2Activity;
import com.syneno.app.BaseEditorActivity;
import com.syneno.bean.BitmapBean;
import com.syneno.bean.DateBean;
import com.syneno.bean.SectionItem;
import com.syneno.bean.ThumbnailBean;
import com.syneno.bean.TutorialLocalDataBean;
import com.syneno.billing.BillingActivity;
import com.syneno.function.billing.BillingConfig;
import com.syneno.function.collage.ui.CollageActivity;
import com.syneno.function.common.PagerConfig;
import com.syneno.function.edit.ui.SavingVideoAnimationView;
import com.syneno.function.gallery.common.GalleryRowItem;
import com.syneno.function.gallery.ui.adapter.FolderListAdapter;
import com.syneno.function.gallery.ui.adapter.GalleryPagerAdapter;
import com.syneno.function.gallery.ui.adapter.ListGridAdapter;
import com.syneno.function.gallery.utils.GalleryManager;
import com.syneno.function.guide.GuideViews;
import com.syneno.function.store.EffectStore;
import com.syneno.function.tutorial.TutorialManager;
import com.syneno.glide.GlideImageLoader;
import com.syneno.media.MediaChecker;
import com.syneno.media.MediaTypeUtils;
import com.syneno.ui.GuideVideoDialog;
import com.syneno.ui.activity.SettingsActivity;
import com.syneno.ui.flow.ad.FlowAdItem;
import com.syneno.ui.view.SecretVaultGuideView;
import com.syneno.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GalleryActivity extends Base2Activity implements PermissionCallbacks {
    private static final String TAG = "GalleryActivity";
    /**
     * Shared labels that buildSectionsWithAds uses both as header text and as flag keys; onStart
     * reassigns them from the current resources on every start.
     */
    public static String todayText = AppContext.getContext().getString(R.string.today);
    public static String yesterdayText = AppContext.getContext().getString(R.string.yesterday);
    public static String thisMonthText = AppContext.getContext().getString(R.string.this_month);

    /**
     * Flag key prefixes: "sponsored_" plus an ad index marks a full-row ad, and a section label
     * plus "_ad" holds the number of in-row ads placed in that section.
     */
    public static String sponsoredTag = "sponsored";
    public static String adTag = "ad";
    public TextView titleView;
    public SavingVideoAnimationView savingView;
    public GalleryViewPager viewPager;
    /**
     * Limits checked by canSelectMore: at most maxPhotos picks in the bottom bar, and a type 4
     * pick is refused once countVideos reaches maxVideos.
     */
    public int maxPhotos = 30;
    public int maxVideos = 4;
    /**
     * When true, refreshSecretVault removes the vault tab and page; it comes from the
     * secretVaultNeedHide extra, is set by the title multi-tap, and is cleared in onResume when
     * isQwesdasEnabled is set.
     */
    public boolean needHide = false;
    /**
     * Index into fragments (not visibleFragments) of the page that toolbar buttons, key handling,
     * permission callbacks and forwarded results act on.
     */
    private int currentIndex = 0;
    private Unbinder unbinder;
    private RelativeLayout contentLayout;
    private HorizontalScrollView selectScrollView;
    private LinearLayout selectItemsLayout;
    /**
     * Created on the first addSelectedItem; each entry is also the tag of its preview view in
     * selectItemsLayout, which is how the close listener finds it.
     */
    private List<SelectedItem> selectedItems;
    private PageChangeListener pageChangeListener;
    /**
     * Pager bottom padding for the bar with previews (expanded) and without them (collapsed);
     * updateSelectBar copies one of them into bottomPadding.
     */
    private int expandedPadding = ScreenUtils.dpToPx(169.0F);
    private int collapsedPadding = ScreenUtils.dpToPx(70.0F);
    private int bottomPadding;
    private int selectedPosition = -1;
    private ImageView backButton;
    private ImageView cancelButton;
    private ImageView shareButton;
    private ImageView deleteButton;
    private ImageView settingsButton;
    private ImageView crownButton;
    private ImageView superscriptView;
    private RelativeLayout guideLayout;
    private TextView myAlbumTab;
    private TextView otherAlbumTab;
    private TextView secretVaultTab;
    private Boolean toPrivateAlbum;
    private View topPanel;
    private View selectBanner;
    private View checkedTopPanel;
    private LinearLayout selectLayout;
    private RippleTextView selectNextButton;
    private TextView selectCountView;
    private RippleTextView selectDeleteAllButton;
    private TextView numText;
    private View numLayout;
    private TextView selectTipsView;
    private View lineLayout;
    private View lineBottom;
    /**
     * Counts reported by the pages through selectionListener; getVisibleSelectedCount returns
     * selectedCount minus hiddenCount.
     */
    private int hiddenCount = 0;
    private int selectedCount = 0;
    /**
     * Picks in the order they were added; its size drives updateSelectBar and
     * onSelectNextBtnClicked passes the list on.
     */
    private ArrayList<BitmapBean> selectedBitmaps = new ArrayList<>();
    private GalleryPagerAdapter pagerAdapter;
    private SecretVaultFragment secretVaultFragment;
    private boolean withData;
    private ArrayList<ThumbnailBean> initialThumbnails;
    private String todayLabel = todayText;
    private String yesterdayLabel = yesterdayText;
    private String thisMonthLabel = thisMonthText;
    private boolean allSelected = false;
    /**
     * Filled lazily by getBottomAnimation: slot 0 holds the slide-in animation, slot 1 the
     * slide-out one.
     */
    private Animation[] slideAnimations;
    private boolean savingVisible = false;
    /**
     * Set only in parseIntent: 0 for an unknown action, 1 for ACTION_PICK, 2 for
     * ACTION_GET_CONTENT, 4 select to collage, 5 change image, 17 select to animate; the other
     * numbers tested by the isEntranceType methods are assigned nowhere in this class.
     */
    private int entrance = 0;
    private String mimeType = null;
    private String templateId;
    private String templateDir;
    private String templateBackground;
    private String entranceMain;
    private AdPlacement adPlacement;
    /**
     * Registered once in onResume for both the image and the video store; any change makes every
     * page run onPreLoad.
     */
    private ContentObserver mediaObserver;
    private int defaultColor;
    private int selectedTextColor;
    private int normalTextColor;
    /**
     * Tab strip left margin in pixels; half of it spaces the selection previews, and
     * PageChangeListener subtracts it when placing the underline.
     */
    private float leftMargin;
    /**
     * Slot count of the chosen template; when fewer picks exist, onSelectNextBtnClicked pads the
     * list up to this size.
     */
    private int maxCount;
    private boolean selectable = true;

    private boolean backEnabled = true;
    /**
     * When true, onDestroy clears the shared GalleryManager state.
     */
    private boolean needRelease = true;
    private String emptyText = "";

    private boolean fromSecretVault = false;
    /**
     * Keeps the vault guide to one appearance per activity instance, although showGuide runs on
     * every onStart and onNewIntent.
     */
    private boolean guideShown = false;
    private SecretVaultGuideView secretVaultGuide;

    /**
     * Requested together in onStart; until both are granted each start asks again.
     */
    private PermissionHelper permissionHelper = PermissionHelperProvider.INSTANCE.getHelper();
    private String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    private androidx.appcompat.app.AlertDialog tipDialog;
    private androidx.appcompat.app.AlertDialog permissionDialog;
    private Preferences prefs;
    private View redDot;
    private int funType = 0;

    private boolean crownEnabled;
    private GuideVideoDialog guideDialog;

    private ScreenStateReceiver screenReceiver;

    /**
     * Every starter targets this class explicitly; the action decides entrance in parseIntent, and
     * the extra key "form_secret_vault_setting" must match the one read in parseIntent and
     * showGuide.
     */
    public static void start(Context context, String entranceMain, boolean fromSecretVault) {
        Intent intent = new Intent("intent_action_select_image_to_collage");
        intent.setComponent(new ComponentName(context, GalleryActivity.class));
        intent.setType("image/*");
        intent.putExtra("form_secret_vault_setting", fromSecretVault);
        intent.putExtra("entrance_main", entranceMain);
        context.startActivity(intent);
    }

    /**
     * Same as start plus toPrivateAlbum, which makes onAttachedToWindow open the vault page and
     * clear the new tag.
     */
    public static void startSelectForCollageWithPrivate(Context context, String entranceMain, boolean fromSecretVault, boolean toPrivateAlbum) {
        Intent intent = new Intent("intent_action_select_image_to_collage");
        intent.setComponent(new ComponentName(context, GalleryActivity.class));
        intent.setType("image/*");
        intent.putExtra("form_secret_vault_setting", fromSecretVault);
        intent.putExtra("entrance_main", entranceMain);
        intent.putExtra("toPrivateAlbum", toPrivateAlbum);
        context.startActivity(intent);
    }

    /**
     * funType reaches every page through newInstance and every collage launch through
     * CollageActivity.
     */
    public static void startSelectForCollageWithType(Context context, String entranceMain, boolean fromSecretVault, int funType) {
        Intent intent = new Intent("intent_action_select_image_to_collage");
        intent.setComponent(new ComponentName(context, GalleryActivity.class));
        intent.setType("image/*");
        intent.putExtra("form_secret_vault_setting", fromSecretVault);
        intent.putExtra("entrance_main", entranceMain);
        intent.putExtra("fun_type", funType);
        context.startActivity(intent);
    }

    /**
     * Uses the animate action, which parseIntent maps to entrance 17: onResume hides the bottom
     * bar and its controls, and a tutorial video shows until its listener clears guide_animate.
     */
    public static void startSelectForAnimate(Context context, String entranceMain, boolean fromSecretVault, int funType) {
        Intent intent = new Intent("intent_action_select_image_to_animate");
        intent.setComponent(new ComponentName(context, GalleryActivity.class));
        intent.setType("image/*");
        intent.putExtra("form_secret_vault_setting", fromSecretVault);
        intent.putExtra("entrance_main", entranceMain);
        intent.putExtra("fun_type", funType);
        context.startActivity(intent);
    }

    /**
     * Started for a result; the change action gives entrance 5, for which parseIntent turns
     * backEnabled off.
     */
    public static void startChangeImage(Activity activity, int requestCode) {
        Intent intent = new Intent("intent_action_change_image_to_collage");
        intent.setComponent(new ComponentName(activity, GalleryActivity.class));
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startGetContent(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setComponent(new ComponentName(activity, GalleryActivity.class));
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startSecretVaultPick(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setComponent(new ComponentName(activity, GalleryActivity.class));
        intent.setType("video/*;image/*");
        intent.putExtra("secretVaultNeedHide", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Undoes what onCreate and onResume registered, resets the ad placement and stops the bar
     * animation.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(mediaObserver);
        // A failure while unregistering refreshReceiver is caught so that the rest of the teardown
        // still runs.
        try {
            unregisterReceiver(refreshReceiver);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }

        if (adPlacement != null) {
            adPlacement.reset();
        }

        if (selectLayout != null) {
            selectLayout.animate().cancel();
        }

        // Left in place when setNeedRelease(false) was called, so picks still referenced elsewhere
        // survive this activity.
        if (needRelease) {
            GalleryManager.INSTANCE.clear();
        }
        unregisterReceiver(screenReceiver);
    }

    /**
     * While the saving overlay is up, back only hides it and drops the vault guide instead of
     * leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (savingVisible) {
            hideSavingAnimation();
            if (secretVaultGuide != null) {
                secretVaultGuide.dismiss();
                secretVaultGuide = null;
            }
        } else {
            Intent intent = getIntent();
            if (intent != null && TextUtils.equals(intent.getAction(), "intent_action_change_image_to_collage")) {
                super.onBackPressed();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // null is passed up instead of savedInstanceState, so no saved state reaches the base
        // classes and initViews always builds fresh pages.
        super.onCreate(null);
        setContentView(R.layout.activity_gallery);
        unbinder = ButterKnife.bind(this);

        AppConfigStore.INSTANCE.setGalleryEntryFlag(false);
        // parseIntent must run before initViews, which reads entrance to choose the bar layout and
        // builds the fragments the receivers and refreshSecretVault use.
        parseIntent();
        initViews();
        initExtras();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ScreenStatusBroadcastReceiver.getScreenStatusAction());
        intentFilter.addAction("action_refresh_gallery");
        // The app's own broadcasts only; Android 14 refuses a receiver without an export flag.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(refreshReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(refreshReceiver, intentFilter);
        }

        // Runs after initViews because it edits visibleFragments and the adapter created there.
        refreshSecretVault();

        // EffectStore is prepared here only when write access already exists; otherwise
        // onPermissionsGranted does it once the grant arrives.
        if (permissionHelper.hasPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            EffectStore.getInstance().prepare();
        }

        screenReceiver = new ScreenStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, filter);
    }

    /**
     * Forwards screen-off and user-present broadcasts to EffectStore for as long as the activity
     * is alive.
     */
    private class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                EffectStore.getInstance().onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                EffectStore.getInstance().onUserPresent();
            }
        }
    }

    public String computeEntranceCode() {
        String res = "" + 0;
        int code;
        if (isSelectEntrance()) {
            if (isEntranceType10()) {
                code = 1;
            } else if (isEntranceType5()) {
                code = 4;
            } else if (isEntranceType16() || isEntranceType15()) {
                if (selectable) {
                    code = 1;
                } else {
                    code = 4;
                }
            } else if (isEntranceType6() || isEntranceType7()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    code = 3;
                } else {
                    code = 1;
                }
            } else if (isEntranceType11()) {
                code = 1;
            } else {
                if (isEntranceType4()) {
                    code = 0;
                } else if (isEntranceType14()) {
                    code = 1;
                } else if (isEntranceType13()) {
                    code = 1;
                } else if (isEntranceType17()) {
                    code = 4;
                } else {
                    // Reached only for entrances 1, 2, 3, 8, 9 and 12, the select entrances not
                    // tested above.
                    String type = getMimeType();
                    if (!TextUtils.isEmpty(type)) {
                        if (type.equalsIgnoreCase("image/*") || MediaChecker.isImage(MediaTypeUtils.getMediaType(type))) {
                            code = 1;
                        } else if (type.equalsIgnoreCase("video/*") || MediaChecker.isVideo(MediaTypeUtils.getMediaType(type))) {
                            code = 2;
                        } else {
                            code = 0;
                        }
                    } else {
                        code = 0;
                    }
                }
            }
        } else {
            code = 0;
        }

        res = "" + code;
        return res;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * Every value parseIntent assigns except 0 returns true here.
     */
    public boolean isSelectEntrance() {
        return (entrance == 2) || (entrance == 1) || (entrance == 3) || (entrance == 4)
                || (entrance == 14)
                || (entrance == 5) || (entrance == 6) || (entrance == 7) || (entrance == 8)
                || (entrance == 9) || (entrance == 12)
                || (entrance == 10)
                || (entrance == 11) || (entrance == 13) || (entrance == 15) || (entrance == 16) || (entrance == 17);
    }

    public boolean isEntranceType3() {
        return entrance == 3;
    }

    public boolean isEntranceType6() {
        return entrance == 6;
    }

    public boolean isEntranceType10() {
        return entrance == 10;
    }

    public boolean isEntranceType11() {
        return entrance == 11;
    }

    public boolean isEntranceType7() {
        return entrance == 7;
    }

    public boolean isEntranceType4() {
        return entrance == 4;
    }

    public boolean isEntranceType14() {
        return entrance == 14;
    }

    public boolean isEntranceType13() {
        return entrance == 13;
    }

    public boolean isEntranceType15() {
        return entrance == 15;
    }

    public boolean isEntranceType5() {
        return entrance == 5;
    }

    public boolean isEntranceType16() {
        return entrance == 16;
    }

    public boolean isEntranceType8() {
        return entrance == 8;
    }

    public boolean isEntranceType9() {
        return entrance == 9;
    }

    public boolean isEntranceType12() {
        return entrance == 12;
    }

    public boolean isEntranceType17() {
        return entrance == 17;
    }

    /** The picks a result or the next screen still refers to are kept when this is false. */
    public void setNeedRelease(boolean needRelease) {
        this.needRelease = needRelease;
    }

    /** Taps on the grid are ignored while the saving animation runs. */
    public boolean isPickLocked() {
        return savingVisible;
    }

    // No starter opens the gallery in these modes (parseIntent sets none of them), so they stay off.
    public boolean isFreestyleMode() {
        return false;
    }

    public boolean isStitchMode() {
        return false;
    }

    public boolean isImageEditMode() {
        return false;
    }

    public boolean isQuickEditMode() {
        return false;
    }

    public boolean isStickerMode() {
        return false;
    }

    public boolean isBackgroundMode() {
        return false;
    }

    public boolean isPreviewMode() {
        return false;
    }

    public boolean isCutoutMode() {
        return false;
    }

    public void setBackEnabled(boolean backEnabled) {
        this.backEnabled = backEnabled;
    }

    /**
     * False for entrances 1, 2, 5, 15 and 16 as set in parseIntent, or after
     * setBackEnabled(false); otherwise the base class decides.
     */
    @Override
    protected boolean isBackEnabled() {
        if (!backEnabled) {
            return false;
        }

        return super.isBackEnabled();
    }

    /**
     * Reads the launching intent once at creation; onNewIntent later rereads only entrance_main
     * and, through showGuide, the vault flag, so entrance stays fixed for the activity's life.
     */
    private void parseIntent() {
        final Intent intent = getIntent();
        final String action = intent.getAction();
        needHide = intent.getBooleanExtra("secretVaultNeedHide", false);
        toPrivateAlbum = intent.getBooleanExtra("toPrivateAlbum", false);
        if (Intent.ACTION_GET_CONTENT.equals(action)) {
            entrance = 2;
            mimeType = intent.getType();
            computeEntranceCode();
        } else if (Intent.ACTION_PICK.equals(action)) {
            entrance = 1;
            mimeType = intent.getType();
            computeEntranceCode();
        } else if ("intent_action_select_image_to_collage".equals(action)) {
            entrance = 4;
            mimeType = intent.getType();
        } else if ("intent_action_change_image_to_collage".equals(action)) {
            entrance = 5;
            mimeType = intent.getType();
        } else if ("intent_action_select_image_to_animate".equals(action)) {
            entrance = 17;
            mimeType = intent.getType();
        } else {
            // An unknown action leaves entrance 0, so isSelectEntrance is false and the plain
            // gallery layout is kept.
            entrance = 0;
            mimeType = null;
        }

        entranceMain = intent.getStringExtra("entrance_main");
        fromSecretVault = intent.getBooleanExtra("form_secret_vault_setting", false);
        funType = intent.getIntExtra("fun_type", 0);

        if (entrance == 1 || entrance == 2 || entrance == 15 || entrance == 5 || entrance == 16) {
            backEnabled = false;
        }
    }

    /**
     * savingVisible is what isPickLocked reports and onBackPressed checks; the overlay runs for
     * 6000 ms.
     */
    public void showSavingAnimation() {
        savingView.setVisibility(View.VISIBLE);
        savingView.play();
        savingView.setDuration(6000L);
        savingVisible = true;
    }

    /**
     * Clears savingVisible so back presses and grid taps behave normally again.
     */
    public void hideSavingAnimation() {
        savingView.stop();
        savingVisible = false;
    }

    /**
     * Looks up the views, picks the bottom bar layout for the entrance, creates the three pages
     * wired to the shared listeners, then builds the pager from visibleFragments.
     */
    private void initViews() {
        savingView = findViewById(R.id.saving_video_anim_view);
        savingView.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSavingAnimation();
            }
        });
        prefs = Preferences.getInstance();
        guideDialog = new GuideVideoDialog(this);
        redDot = findViewById(R.id.red_dot);
        // album_new_tag defaults to true, so the red dot shows until the vault tab is opened or
        // the tutorial listener clears the tag.
        boolean showRedDot = prefs.getBoolean("album_new_tag", true);
        if (showRedDot) {
            redDot.setVisibility(View.VISIBLE);
        } else {
            redDot.setVisibility(View.GONE);
        }
        defaultColor = getResources().getColor(R.color.default_btn_color_filter);
        leftMargin = getResources().getDimension(R.dimen.album_margin_left);

        contentLayout = (RelativeLayout) findViewById(R.id.content);
        viewPager = findViewById(R.id.viewpager);
        titleView = findViewById(R.id.title);
        // A multi-tap on the title sets needHide and shows and selects the vault tab, but only
        // while isVbgdEnabled holds and needHide is still false.
        titleView.setOnClickListener(new MultiTapListener() {
            @Override
            public void onMultiTap(View v) {
                if (AppConfigStore.INSTANCE.isVbgdEnabled() && !needHide) {
                    needHide = true;
                    showSecretVaultTab(true);
                }
            }
        });
        backButton = findViewById(R.id.back);
        backButton.setColorFilter(DimenUtils.getColor(R.color.default_btn_color_filter));
        guideLayout = findViewById(R.id.guide_layout);
        topPanel = findViewById(R.id.top_panel);
        selectBanner = findViewById(R.id.select_banner);
        checkedTopPanel = findViewById(R.id.checked_top_panel);
        cancelButton = findViewById(R.id.cancel);
        settingsButton = findViewById(R.id.btn_settings);
        crownButton = findViewById(R.id.btn_crown);

        // The crown shows only when crownEnabled is set, there is no purchase history and billing
        // is enabled.
        if (crownEnabled && !BillingConfig.instance.hasPurchaseHistory() && BillingConfig.instance.isBillingEnabled()) {
            crownButton.setVisibility(View.VISIBLE);
        } else {
            crownButton.setVisibility(View.GONE);
        }
        numLayout = findViewById(R.id.num_layout);
        numText = findViewById(R.id.num);
        superscriptView = (ImageView) findViewById(R.id.superscript);
        shareButton = findViewById(R.id.share);
        deleteButton = findViewById(R.id.delete);
        selectLayout = (LinearLayout) findViewById(R.id.select_layout);
        lineBottom = findViewById(R.id.line_bottom);
        selectScrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
        selectItemsLayout = (LinearLayout) findViewById(R.id.scrollView_layout);
        selectTipsView = (TextView) findViewById(R.id.select_tips);
        selectNextButton = (RippleTextView) findViewById(R.id.select_next);
        selectCountView = (TextView) findViewById(R.id.select_count);
        ViewUtils.setMediumTypeface(selectNextButton);
        // The tips text embeds maxPhotos, e.g. 30 with the defaults.
        selectTipsView.setText(getString(R.string.album_select_photos_tips, maxPhotos));
        // Entrances 4, 8, 13, 14 and 15 keep the bottom bar, with Next relabelled for 8 and 15;
        // any other select entrance, 17 included, hides the bar and settings and shows the back
        // button.
        if (isEntranceType4() || isEntranceType8()) {
            selectLayout.setVisibility(View.VISIBLE);
            lineBottom.setVisibility(View.VISIBLE);
            if (isEntranceType8()) {
                selectNextButton.setText(R.string.set_custom_lock_background);
            }
        } else if (isEntranceType14() || isEntranceType15() || isEntranceType13()) {
            selectLayout.setVisibility(View.VISIBLE);
            lineBottom.setVisibility(View.VISIBLE);
            if (isEntranceType15()) {
                selectNextButton.setText(R.string.set_custom_lock_background);
            }
        } else if (isSelectEntrance() || isEntranceType17()) {
            selectLayout.setVisibility(View.GONE);
            lineBottom.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            backButton.setColorFilter(defaultColor);
            settingsButton.setVisibility(View.GONE);
        }

        selectDeleteAllButton = (RippleTextView) findViewById(R.id.select_delete_all);
        ViewUtils.setBoldTypeface(selectDeleteAllButton);
        myAlbumTab = (TextView) findViewById(R.id.my_album);
        otherAlbumTab = (TextView) findViewById(R.id.other_album);
        secretVaultTab = (TextView) findViewById(R.id.secret_vault);
        lineLayout = findViewById(R.id.line_layout);
        pageChangeListener = new PageChangeListener();
        viewPager.setOnPageChangeListener(pageChangeListener);

        selectedTextColor = getResources().getColor(R.color.gallery_select_banner_selected_text_color);
        normalTextColor = getResources().getColor(R.color.gallery_select_banner_text_color);

        // Every page gets the same funType and the tutorial with id 203.
        TutorialLocalDataBean traceTutorial = TutorialManager.INSTANCE.getTutorialById("203");
        GalleryFragment2 myAlbumFragment = GalleryFragment2.newInstance(funType, traceTutorial);
        GalleryFragment otherAlbumFragment = GalleryFragment.newInstance(funType, traceTutorial);
        secretVaultFragment = SecretVaultFragment.newInstance(funType, traceTutorial);
        myAlbumFragment.setListeners(selectionListener, pageListener);
        otherAlbumFragment.setListeners(selectionListener, pageListener);
        secretVaultFragment.setListeners(selectionListener, pageListener);
        // fragments always holds all three pages in fixed order, which the casts by index 0, 1 and
        // 2 rely on; visibleFragments is what the pager shows and leaves out the vault page when
        // isVbgdEnabled holds.
        fragments = new ArrayList<>();
        fragments.add(myAlbumFragment);
        fragments.add(otherAlbumFragment);
        fragments.add(secretVaultFragment);
        visibleFragments = new ArrayList<>();
        visibleFragments.add(myAlbumFragment);
        visibleFragments.add(otherAlbumFragment);
        if (!AppConfigStore.INSTANCE.isVbgdEnabled()) {
            visibleFragments.add(secretVaultFragment);
        }
        pagerAdapter = new GalleryPagerAdapter(getCompatFragmentManager(), visibleFragments);
        // Keeps every other page alive so tab switches do not destroy fragments; with three pages
        // the limit is 2.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCanScroll(true);
        viewPager.setPadding(0, 0, 0, collapsedPadding);
        final Intent intent = getIntent();
        // The type extra picks the starting page index, default 0; with_data brings one BitmapBean
        // that is copied into initialThumbnails, and a missing bean switches withData off again.
        currentIndex = intent.getIntExtra("type", 0);
        withData = intent.getBooleanExtra("with_data", false);
        if (withData) {
            initialThumbnails = new ArrayList<ThumbnailBean>(1);
            BitmapBean bitmap = intent.getParcelableExtra("data");
            if (bitmap != null) {
                ThumbnailBean item = new ThumbnailBean();
                item.setUri(bitmap.uri);
                item.setType(bitmap.type);
                item.setDegree(bitmap.degree);
                item.setPath(bitmap.path);
                item.setDate(bitmap.date);
                initialThumbnails.add(item);
            } else {
                withData = false;
                initialThumbnails = null;
            }
        }

        // selectBarShown starts true and no picks exist yet, so this first call runs the collapse
        // branch: unselected backgrounds and the collapsed padding.
        updateSelectBar();
        ViewUtils.setBoldTypeface(myAlbumTab, otherAlbumTab, secretVaultTab, titleView);
        ViewUtils.setMediumTypeface(numText, selectTipsView);
        refreshTabsUi();

        // The animate tutorial (id 208) shows for entrance 17 each time until its listener stores
        // guide_animate as false.
        if (Preferences.getInstance().getBoolean("guide_animate", true) && isEntranceType17()) {
            guideDialog.bindData(TutorialManager.INSTANCE.getTutorialById("208"));
            guideDialog.show();
            guideDialog.setListener(this::clearGuideAnimate);
        }
    }

    private void clearGuideAnimate() {
        prefs.putBoolean("guide_animate", false);
    }

    /**
     * With toPrivateAlbum the vault page opens once the window exists and the new tag is cleared;
     * the underline move is posted so it reads tab positions after the pending layout.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (toPrivateAlbum) {
            redDot.setVisibility(View.GONE);
            selectTab(2);
            Preferences.getInstance().putBoolean("album_new_tag", false);
            secretVaultTab.post(this::scrollToSecretVaultTab);
        }
    }

    private void scrollToSecretVaultTab() {
        pageChangeListener.scrollToPage(2);
    }

    /**
     * A relaunch whose entrance_main is "main" empties the current picks before the guide check
     * runs again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        entranceMain = intent.getStringExtra("entrance_main");
        if (TextUtils.equals(entranceMain, "main")) {
            resetSelection();
        }
        showGuide(intent);
    }

    /**
     * The count area toggles select-all on the current page after resetting each page's own select
     * state.
     */
    @OnClick(R.id.num_layout)
    void onNumLayoutClicked() {
        resetSelectModes();
        allSelected = !allSelected;
        selectAll(allSelected);
    }

    /**
     * The current page first gets a chance to handle back through onViewLongClick; only a false
     * return finishes the activity.
     */
    @OnClick(R.id.back)
    void onBackBtnClicked() {
        final BaseEditorActivity fragment = fragments.get(currentIndex);
        if (fragment.onViewLongClick(backButton) == false) {
            finish();
        }
    }

    @OnClick(R.id.cancel)
    void onCancelBtnClicked() {
        fragments.get(currentIndex).onPrimaryClick(cancelButton);
    }

    @OnClick(R.id.share)
    void onShareBtnClicked() {
        fragments.get(currentIndex).onViewSelected(shareButton);
    }

    @OnClick(R.id.delete)
    void onDeleteBtnClicked() {
        resetSelectModes();
        fragments.get(currentIndex).onSecondaryClick(deleteButton);
    }

    @OnClick(R.id.my_album)
    void onAlbumBtnClicked() {
        if (currentIndex != 0) {
            selectTab(0);
        }
    }

    @OnClick(R.id.btn_crown)
    void onAlbumBtnCrown() {
        BillingActivity.start(this, "gallery-crown");
    }

    /**
     * In mode 1 of page 1 or mode 3 of page 2 the button shows a back icon (see
     * updateSettingsIcon) and acts as back for that page; otherwise it opens settings with a
     * slide-in.
     */
    @OnClick(R.id.btn_settings)
    void onAlbumBtnSettins() {
        if (currentIndex == 1 && ((GalleryFragment) fragments.get(1)).getMode() == 1) {
            fragments.get(currentIndex).onViewLongClick(backButton);
        } else if (currentIndex == 2 && ((SecretVaultFragment) fragments.get(2)).getMode() == 3) {
            fragments.get(currentIndex).onViewLongClick(backButton);
        } else {
            SettingsActivity.start((Context) GalleryActivity.this);
            overridePendingTransition(R.anim.left_in, R.anim.activity_no_animation);
        }
    }

    @OnClick(R.id.other_album)
    void onOtherAlbumBtnClicked() {
        if (currentIndex != 1) {
            resetSelectModes();
            selectTab(1);
        }
    }

    /**
     * The vault tutorial (id 204) shows while album_new_tag is set, and only its listener clears
     * the tag, but the red dot is hidden right away.
     */
    @OnClick(R.id.secret_vault)
    void onSecretVaultBtnClicked() {

        if (Preferences.getInstance().getBoolean("album_new_tag", true)) {
            guideDialog.bindData(TutorialManager.INSTANCE.getTutorialById("204"));
            guideDialog.show();
            guideDialog.setListener(this::clearSecretVaultTag);
        }
        redDot.setVisibility(View.GONE);
        if (currentIndex != 2) {
            selectTab(2);
        }
    }

    private void clearSecretVaultTag() {
        prefs.putBoolean("album_new_tag", false);
    }

    /**
     * Does nothing when the visibility is unchanged; showing undoes the translation
     * PageChangeListener applies during swipes and restores bottomPadding, hiding drops the bottom
     * padding to 0.
     */
    public void setSelectLayoutVisibility(int visibility) {
        if (viewPager == null || selectLayout == null) {
            return;
        }
        if (selectLayout.getVisibility() == visibility) {
            return;
        }

        if (visibility == View.VISIBLE) {
            selectLayout.setTranslationY(0);
            viewPager.setPadding(0, 0, 0, bottomPadding);
        } else {
            viewPager.setPadding(0, 0, 0, 0);
        }

        selectLayout.setVisibility(visibility);
    }

    /**
     * With at least one pick, the next step runs after an ad when one is shown: entrance 13 opens
     * a collage from images or from templateId, entrance 15 returns the picks, and the rest open a
     * collage from a background or from images. Request codes 106 and 108 make onActivityResult
     * finish this screen on success.
     */
    @OnClick(R.id.select_next)
    void onSelectNextBtnClicked() {
        if (selectedBitmaps != null && selectedBitmaps.size() > 0) {

            runAfterAd(new DelayedTask(1) {
                @Override
                public void run() {
                    if (isEntranceType13()) {
                        if (TextUtils.isEmpty(templateId)) {
                            CollageActivity.startFromImages(GalleryActivity.this, selectedBitmaps, 108, entranceMain, funType);
                        } else {
                            // Fewer picks than template slots are padded with the last pick; e.g.
                            // picks A and B with maxCount 4 are sent as A, B, B, B.
                            if (selectedBitmaps.size() == maxCount) {
                                CollageActivity.startFromTemplate(GalleryActivity.this,
                                        selectedBitmaps, templateId, 108, entranceMain, funType);
                            } else {
                                BitmapBean lastOne = selectedBitmaps.get(selectedBitmaps.size() - 1);
                                ArrayList<BitmapBean> files = new ArrayList<>(maxCount);
                                files.addAll(selectedBitmaps);
                                for (int idx = selectedBitmaps.size(); idx < maxCount; idx++) {
                                    files.add(lastOne);
                                }
                                CollageActivity.startFromTemplate(GalleryActivity.this,
                                        files, templateId, 108, entranceMain, funType);
                            }
                        }
                    } else if (isEntranceType14()) {
                    } else if (isEntranceType15()) {
                        // The result reuses the launching intent, with the picks nested in a
                        // Bundle, both under the key images.
                        Intent intent = getIntent();
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("images", selectedBitmaps);
                        intent.putExtra("images", bundle);
                        //返回
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        if (templateDir != null) {
                            CollageActivity.startFromBackground(GalleryActivity.this,
                                    selectedBitmaps, templateDir, templateBackground, 106, funType);
                        } else {
                            CollageActivity.startFromImages(GalleryActivity.this, selectedBitmaps, 106, entranceMain, funType);
                        }
                    }
                }
            });
        } else {
            ToastUtils.INSTANCE.show(getResources().getString(R.string.at_least_one_photo));
        }
    }

    /**
     * Runs the task at once when there is no placement or show returns false; when show returns
     * true the placement holds the task.
     */
    public void runAfterAd(DelayedTask delayedTask) {
        if (adPlacement == null || !adPlacement.show(delayedTask, "gallery")) {
            delayedTask.execute();
        }
    }

    /**
     * Syncs the count and the bar with selectedBitmaps; selectBarShown makes the expand and
     * collapse steps run only when the list changes between empty and non-empty, not on every add.
     */
    private void updateSelectBar() {
        if (selectedBitmaps == null)
            return;

        if (selectCountView != null) {
            selectCountView.setText("" + selectedBitmaps.size());
        }

        // Clear-all is hidden below two picks; this method only ever hides it.
        if (selectedBitmaps.size() < 2 && selectDeleteAllButton != null && selectDeleteAllButton.getVisibility() == View.VISIBLE) {
            selectDeleteAllButton.setVisibility(View.GONE);
        }

        if (selectedBitmaps.size() > 0) {
            if (!selectBarShown) {
                bottomPadding = expandedPadding;
                selectBarShown = true;
                selectScrollView.setVisibility(View.VISIBLE);
                selectNextButton.setBackgroundResource(R.drawable.default_button_bg);
                selectCountView.setBackgroundResource(R.drawable.circle_button_bg);
                selectScrollView.startAnimation(getBottomAnimation(true));
                if (selectLayout != null) {
                    selectLayout.setVisibility(View.VISIBLE);
                }
                viewPager.setPadding(0, 0, 0, bottomPadding);
            }
        } else {
            if (selectBarShown) {
                bottomPadding = collapsedPadding;
                selectBarShown = false;
                selectNextButton.setBackgroundResource(R.drawable.default_button_notselect_bg);
                selectCountView.setBackgroundResource(R.drawable.circle_button_noselect_bg);
                selectScrollView.startAnimation(getBottomAnimation(false));
                selectScrollView.setVisibility(View.GONE);
                viewPager.setPadding(0, 0, 0, bottomPadding);
            }
        }
    }

    /**
     * Starts true so the first updateSelectBar with no picks runs the collapse branch.
     */
    private boolean selectBarShown = true;

    /**
     * Reuses one cached animation per direction, resetting it so each call starts it from the
     * beginning.
     */
    public Animation getBottomAnimation(boolean show) {
        if (slideAnimations == null) {
            slideAnimations = new Animation[] { null, null };
        }
        if (show) {
            if (slideAnimations[0] == null) {
                slideAnimations[0] = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
            } else {
                slideAnimations[0].reset();
            }
            return slideAnimations[0];
        } else {
            if (slideAnimations[1] == null) {
                slideAnimations[1] = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
            } else {
                slideAnimations[1].reset();
            }
            return slideAnimations[1];
        }
    }

    /**
     * Empties the picks and previews, zeroes the select count of every recorded thumbnail, then
     * refreshes all three page adapters so their badges redraw; resetSelection reuses this.
     */
    @OnClick(R.id.select_delete_all)
    void onSelectDeleteAllBtnClick() {
        if (selectedBitmaps != null && selectedBitmaps.size() > 0) {
            selectedBitmaps.clear();
            selectItemsLayout.removeAllViews();
            selectDeleteAllButton.setVisibility(View.GONE);

            for (SelectedItem item : selectedItems) {
                item.thumbnail.setSelectCount(0);
            }
        }

        if (fragments != null && fragments.get(0) != null && fragments.get(0).getAdapter() != null) {
            fragments.get(0).getAdapter().notifyDataSetChanged();
        }

        if (fragments != null && fragments.get(1) != null && fragments.get(1).getAdapter() != null) {
            fragments.get(1).getAdapter().notifyDataSetChanged();
        }

        if (fragments != null && fragments.get(2) != null && fragments.get(2).getAdapter() != null) {
            fragments.get(2).getAdapter().notifyDataSetChanged();
        }

        updateSelectBar();
    }

    /**
     * The casts rely on the fixed order of fragments, whatever visibleFragments holds.
     */
    private void resetSelectModes() {
        ((GalleryFragment2) fragments.get(0)).resetSelectState();
        ((GalleryFragment) fragments.get(1)).resetSelectState();
        ((SecretVaultFragment) fragments.get(2)).resetSelectState();
    }

    /**
     * Both exits also clear allSelected, so the next tap on the count area starts by selecting
     * all.
     */
    public void exitListSelectMode(ListGridAdapter adapter) {
        allSelected = false;
        adapter.setEditMode(false);
    }

    public void exitFolderSelectMode(FolderListAdapter adapter) {
        allSelected = false;
        adapter.setSelectionMode(false);
    }

    /**
     * Page 1 gets setAllSelected and then, because the next check is separate, its grid adapter's
     * selectAll too; page 2 uses its own selectAll, page 0 only the adapter.
     */
    private void selectAll(boolean fromListener) {

        if (currentIndex == 1) {
            ((GalleryFragment) fragments.get(1)).setAllSelected(fromListener);
        }

        if (currentIndex == 2) {
            ((SecretVaultFragment) fragments.get(2)).selectAll(fromListener);
        } else {
            final ListGridAdapter adapter = fragments.get(currentIndex).getAdapter();
            if (adapter != null) {
                adapter.selectAll(fromListener);
            }
        }
    }

    /**
     * Any exception while probing counts as unreadable.
     */
    private boolean canReadExternalStorage() {
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            return new File(path).canRead();
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Asks for permissions on each start until both are granted; on API 23 and below, granted but
     * unreadable storage opens app settings instead. Then it refreshes the date labels, loads the
     * current page, closes open dialogs and checks the guide.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!permissionHelper.hasPermissions(this, storagePermissions)) {
            requestStoragePermission();
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && !canReadExternalStorage()) {
            permissionHelper.openAppSettings(this);
        }
        todayLabel = getString(R.string.today);
        yesterdayLabel = getString(R.string.yesterday);
        thisMonthLabel = getString(R.string.this_month);

        // The static copies change too, because buildSectionsWithAds keys headers and flags with
        // them.
        todayText = todayLabel;
        yesterdayText = yesterdayLabel;
        thisMonthText = thisMonthLabel;
        // Only the current page loads here; other pages are reloaded when selectTab or syncTab
        // switches to them.
        fragments.get(currentIndex).onPostLoad();
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        checkPremiumState();
        showGuide(getIntent());
    }

    private void checkPremiumState() {
        long currentTime = System.currentTimeMillis();
        int expiredType = AppConfigStore.INSTANCE.getPssValue();
        if (expiredType == 1 && !BillingConfig.instance.isInitialized()) {
            BillingConfig.instance.isBillingEnabled();
        }
    }

    /**
     * Skipped for entrance 17; otherwise the vault guide is added the first time the vault flag is
     * set, and every other call shows the video guide in the same layout, which onKeyUp clears.
     */
    private void showGuide(Intent intent) {
        if (isEntranceType17()) {
            return;
        }
        if (intent != null) {
            fromSecretVault = intent.getBooleanExtra("form_secret_vault_setting", false);
        }
        // The flag is reread from the given intent, so a new intent can bring the vault guide
        // later.
        if (fromSecretVault && !guideShown) {
            guideShown = true;

            secretVaultGuide = GuideViews.addSecretVaultGuide(this, guideLayout);
        } else {
            GuideViews.showVideoGuide(this, guideLayout);
        }
    }

    /**
     * 请求存储与相机权限
     */
    private void requestStoragePermission() {
        // Request code 1; results come back through onRequestPermissionsResult to the helper,
        // which calls the callbacks below.
        permissionHelper.requestPermissions(this, getResources().getString(R.string.tips_ration_storate), 1, storagePermissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Loads the current page now that access exists and prepares EffectStore if write access is
     * granted.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        fragments.get(currentIndex).onPostLoad();
        if (permissionHelper.hasPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            EffectStore.getInstance().prepare();
        }
    }

    /**
     * Only a permanent denial opens settings; a plain denial waits for the next onStart to ask
     * again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (permissionHelper.somePermissionPermanentlyDenied(GalleryActivity.this, storagePermissions)) {
            permissionHelper.openAppSettings(GalleryActivity.this);
        }
    }

    /**
     * Request code 101 is forwarded by onActivityResult back to the current page.
     */
    public void onThumbnailPicked(ThumbnailBean item) {
        fragments.get(currentIndex).onThumbnailSelected(item, 101);
    }

    /**
     * Leaves every select mode, moves the underline, then sets currentIndex, jumps the pager
     * without animation, reloads the page and restyles the tabs; a position outside 0 to 2 only
     * does the first steps.
     */
    public void selectTab(int position) {
        final ListGridAdapter adapter = fragments.get(currentIndex).getAdapter();
        if (adapter != null) {
            exitListSelectMode(adapter);
        }
        ((GalleryFragment) fragments.get(1)).quitSelectMode();
        ((SecretVaultFragment) fragments.get(2)).quitSelectMode();
        // The underline moves before currentIndex changes, so onPageSelected sees the new page
        // equal to currentIndex only after the switch below.
        pageChangeListener.scrollToPage(position);
        if (position == 0) {
            currentIndex = 0;
            viewPager.setCurrentItem(currentIndex, false);
            fragments.get(currentIndex).reload();
            updateTabUi(position);
        } else if (position == 1) {
            currentIndex = 1;
            viewPager.setCurrentItem(currentIndex, false);
            fragments.get(currentIndex).reload();
            updateTabUi(position);
        } else if (position == 2) {
            currentIndex = 2;
            viewPager.setCurrentItem(currentIndex, false);
            fragments.get(currentIndex).reload();
            updateTabUi(position);
        }
    }

    /**
     * Same as selectTab minus the pager and underline moves, for onPageSelected where the pager
     * has already moved; the underline snaps when scrolling goes idle.
     */
    private void syncTab(int position) {
        final ListGridAdapter adapter = fragments.get(currentIndex).getAdapter();
        if (adapter != null) {
            exitListSelectMode(adapter);
        }
        ((GalleryFragment) fragments.get(1)).quitSelectMode();
        ((SecretVaultFragment) fragments.get(2)).quitSelectMode();
        if (position == 0) {
            currentIndex = 0;
            fragments.get(currentIndex).reload();
            updateTabUi(position);
        } else if (position == 1) {
            currentIndex = 1;
            fragments.get(currentIndex).reload();
            updateTabUi(position);
        } else if (position == 2) {
            currentIndex = 2;
            fragments.get(currentIndex).reload();
            updateTabUi(position);
        }
    }

    /**
     * Restyles title, share button and tab colors from the page and its mode: page 1 in mode 0
     * uses the other-gallery title without share, in mode 1 the getFolderName title with share;
     * page 2 in mode 2 uses the vault title, in mode 3 keeps the title and shows share.
     * secretVaultMode carries either page's mode on to updateSettingsIcon.
     */
    private void updateTabUi(int position) {
        int secretVaultMode = -1;
        if (position == 0) {
            titleView.setText(R.string.gallery);
            shareButton.setVisibility(View.VISIBLE);
            myAlbumTab.setTextColor(selectedTextColor);
            otherAlbumTab.setTextColor(normalTextColor);
            secretVaultTab.setTextColor(normalTextColor);
        } else if (position == 1) {
            GalleryFragment otherAlbumFragment = (GalleryFragment) fragments.get(1);
            secretVaultMode = otherAlbumFragment.getMode();
            if (secretVaultMode == 0) {
                titleView.setText(R.string.other_gallery);
                shareButton.setVisibility(View.GONE);
                myAlbumTab.setTextColor(normalTextColor);
                otherAlbumTab.setTextColor(selectedTextColor);
                secretVaultTab.setTextColor(normalTextColor);
            } else if (secretVaultMode == 1) {
                titleView.setText(otherAlbumFragment.getFolderName(otherAlbumFragment.getSelectedFolder()));
                shareButton.setVisibility(View.VISIBLE);
                myAlbumTab.setTextColor(normalTextColor);
                otherAlbumTab.setTextColor(selectedTextColor);
                secretVaultTab.setTextColor(normalTextColor);
            }
        } else if (position == 2) {
            secretVaultMode = ((SecretVaultFragment) fragments.get(2)).getMode();
            if (secretVaultMode == 2) {
                titleView.setText(R.string.secret_vault);
                shareButton.setVisibility(View.GONE);
                myAlbumTab.setTextColor(normalTextColor);
                otherAlbumTab.setTextColor(normalTextColor);
                secretVaultTab.setTextColor(selectedTextColor);
            } else if (secretVaultMode == 3) {
                shareButton.setVisibility(View.VISIBLE);
                myAlbumTab.setTextColor(normalTextColor);
                otherAlbumTab.setTextColor(normalTextColor);
                secretVaultTab.setTextColor(selectedTextColor);
            }
        }
        updateSettingsIcon(position, secretVaultMode);
    }

    /**
     * 101 and 10001 are forwarded to the current page; a successful 106, 107 or 108 finishes this
     * screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            fragments.get(currentIndex).onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 10001) {
            fragments.get(currentIndex).onActivityResult(requestCode, resultCode, data);
        } else if ((requestCode == 106 || requestCode == 108) && resultCode == RESULT_OK) {
            finish();
        } else if (requestCode == 107 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Back first removes any guide views, then lets the current page consume the key, and only
     * then falls to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (guideLayout != null && guideLayout.getChildCount() > 0) {
                guideLayout.removeAllViews();
                return true;
            }

            if (fragments.get(currentIndex).handleKey(keyCode, event)) {
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * The observer is created and registered only once, on the first resume, and removed in
     * onDestroy.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mediaObserver == null) {
            mediaObserver = new ContentObserver(getMainHandler()) {
                // Fires for direct changes to either store URI (descendants are not observed) and
                // makes every page, shown or not, run onPreLoad.
                @Override
                public void onChange(boolean selfChange) {
                    if (fragments != null) {
                        for (BaseEditorActivity fragment : fragments) {
                            fragment.onPreLoad();
                        }
                    }
                }
            };
            final ContentResolver resolver = getContentResolver();
            resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mediaObserver);
            resolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, mediaObserver);
        }
        // A set isQwesdasEnabled flag is consumed once here: the second adapter page runs
        // resetToFolders, needHide is cleared and the vault tab is shown or hidden again.
        if (AppConfigStore.INSTANCE.isQwesdasEnabled()) {
            AppConfigStore.INSTANCE.setQwesdasEnabled(false);
            ((GalleryFragment) pagerAdapter.getData().get(1)).resetToFolders();
            needHide = false;
            refreshSecretVault();
        }

        if (fragments != null) {
            // The select bar is shown again on resume for entrances that use it, then hidden again
            // below for entrance 17.
            if (!isSelectEntrance() || isEntranceType4() || isEntranceType8() || isEntranceType13() || isEntranceType14() || isEntranceType15()) {
                setSelectLayoutVisibility(View.VISIBLE);
            }
            fragments.get(currentIndex).onDataLoaded();
        }
        if (isEntranceType17()) {
            setSelectLayoutVisibility(View.GONE);
            selectTipsView.setVisibility(View.GONE);
            selectCountView.setVisibility(View.GONE);
            selectNextButton.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding removes the vault page and re-sets the adapter so the pager rebuilds its pages, then
     * leaves the vault for page 0 if it was current; otherwise showSecretVaultTab re-adds it
     * without switching.
     */
    public void refreshSecretVault() {
        if (AppConfigStore.INSTANCE.isVbgdEnabled() || needHide) {
            redDot.setVisibility(View.GONE);
            secretVaultTab.setVisibility(View.GONE);
            // The contains check makes repeated hiding harmless.
            if (visibleFragments != null && visibleFragments.contains(secretVaultFragment)) {
                visibleFragments.remove(secretVaultFragment);
                pagerAdapter.setData(visibleFragments);
                pagerAdapter.notifyDataSetChanged();
                viewPager.setAdapter(pagerAdapter);
            }
            if (currentIndex == 2) {
                selectTab(0);
            }
        } else {
            showSecretVaultTab(false);
        }
    }

    /**
     * Appends the vault page only when absent, so repeated calls never duplicate it; once appended
     * it sits at index 2 in both lists, which autoSelect relies on.
     */
    private void showSecretVaultTab(boolean autoSelect) {
        secretVaultTab.setVisibility(View.VISIBLE);
        if (visibleFragments != null && !visibleFragments.contains(secretVaultFragment)) {
            visibleFragments.add(secretVaultFragment);
            pagerAdapter.setData(visibleFragments);
            pagerAdapter.notifyDataSetChanged();
            viewPager.setAdapter(pagerAdapter);
        }
        if (autoSelect) {
            selectTab(2);
        }
    }

    /**
     * position here is a state code 0 to 3: 0 and 1 restyle for page 1 (1 titling with
     * getFolderName(mode)), 2 and 3 for page 2, and each passes the page and the code to
     * updateSettingsIcon.
     */
    public void updateTitleForTab(int position, int mode) {
        if (position == 0) {
            titleView.setText(R.string.other_gallery);
            shareButton.setVisibility(View.GONE);
            updateSettingsIcon(1, position);
        } else if (position == 1) {
            shareButton.setVisibility(View.VISIBLE);
            GalleryFragment otherAlbumFragment = (GalleryFragment) fragments.get(1);
            titleView.setText(otherAlbumFragment.getFolderName(mode));
            updateSettingsIcon(1, position);
        } else if (position == 2) {
            titleView.setText(R.string.secret_vault);
            shareButton.setVisibility(View.GONE);
            updateSettingsIcon(2, position);
        } else if (position == 3) {
            shareButton.setVisibility(View.VISIBLE);
            SecretVaultFragment secretVaultFragment = (SecretVaultFragment) fragments.get(2);
            updateSettingsIcon(2, position);
        }
    }

    /**
     * The first argument is the page: a back icon for page 1 in mode 1 and page 2 in mode 3, the
     * settings icon otherwise, with the same tint either way.
     */
    private void updateSettingsIcon(int maxSecretVaultMode, int mode) {
        if (maxSecretVaultMode == 1 && mode == 1) {
            settingsButton.setImageResource(R.drawable.guide_icon_black_back);
            settingsButton.setColorFilter(defaultColor);
        } else if (maxSecretVaultMode == 1 && mode == 0) {
            settingsButton.setImageResource(R.drawable.icon_setting);
            settingsButton.setColorFilter(defaultColor);
        } else if (maxSecretVaultMode == 2 && mode == 3) {
            settingsButton.setImageResource(R.drawable.guide_icon_black_back);
            settingsButton.setColorFilter(defaultColor);
        } else {
            settingsButton.setImageResource(R.drawable.icon_setting);
            settingsButton.setColorFilter(defaultColor);
        }
    }

    /**
     * E.g. 5 selected with 2 hidden gives 3.
     */
    public int getVisibleSelectedCount() {
        return selectedCount - hiddenCount;
    }

    public int getHiddenCount() {
        return hiddenCount;
    }

    public void refreshTabsUi() {
        int count = selectItemsLayout.getChildCount();
        for (int idx = 0; idx < count; idx++) {
        }
        updateTabUi(currentIndex);
    }

    /**
     * Same grouping with an empty ad list, so getFlowItem keeps returning null and no ad items or
     * sponsored flags are produced.
     */
    public ArrayList<Object> buildSections(ArrayList<ThumbnailBean> thumbs, HashMap<String, Integer> flags, DateBean baseDate, int columns) {
        return buildSectionsWithAds(thumbs, flags, baseDate, columns, new ArrayList<FlowAdItem>());
    }

    /**
     * Walks thumbs once in phases: a today section, a yesterday section, day sections within 7
     * days, then month sections, each phase continuing where the previous stopped. The first
     * item's date decides where it starts; fillSection fills each section and its photo and in-row
     * ad counts go into flags under the section label. baseDate is overwritten with the current
     * time.
     */
    public ArrayList<Object> buildSectionsWithAds(ArrayList<ThumbnailBean> thumbs, HashMap<String, Integer> flags, DateBean baseDate, int columns, List<FlowAdItem> bannerList) {
        final ArrayList<Object> result = new ArrayList<>();
        int count = thumbs.size();

        // Empty input returns an empty list and leaves flags untouched.
        if (count == 0)
            return result;

        ThumbnailBean item = thumbs.get(0);
        DateBean date = new DateBean(item.getDate());
        baseDate.setTime(System.currentTimeMillis()); // 获取今天的日期
        // One day is 86400000 ms, so this is the same time on the previous day.
        DateBean yesterday = new DateBean(baseDate.getTime() - 86400000L);
        FlowAdItem adItem = getFlowItem(bannerList, 0);
        int adIndex;
        // A full-row ad whose rule first is 1 goes before the first header under key sponsored_0,
        // and ad lookups then start at index 1.
        if (null != adItem && adItem.isFullRow() && (adItem.getRule().getFirst() - 1 == 0)) {
            result.add(adItem);
            flags.put(sponsoredTag + "_0", 0);
            adIndex = 1;
        } else {
            adIndex = 0;
        }

        boolean present;
        boolean grouped;
        // Today enters the today phase; within 7 days enters the day-by-day phase; anything older
        // goes straight to month grouping, labelled this month when it shares the current month.
        if (date.isSameDay(baseDate)) {
            result.add(new SectionItem(todayLabel, todayText));
            present = true;
            grouped = false;
        } else if (date.isWithinDays(baseDate, 7)) {
            result.add(new SectionItem(date.getWeekdayText()));
            present = false;
            grouped = true;
        } else {
            if (date.isSameMonth(baseDate)) {
                result.add(new SectionItem(thisMonthLabel, GalleryActivity.thisMonthText));
            } else {
                result.add(new SectionItem(date.getMonthText()));
            }
            present = false;
            grouped = false;
        }

        // The first thumbnail opens the first row here, which is why fillSection starts its photo
        // count and row position at 1.
        ArrayList<Object> row = new ArrayList<Object>();
        result.add(row);
        row.add(item);

        int index = 1;
        int section = 1;
        boolean isYesterday = false;
        boolean todayDone = false;

        // 今天
        if (present) {
            // Arguments: section 1, start index 1, mode 1 (same day). E.g. three photos from today
            // followed by older ones return next index 3 and photo count 3.
            int[] results = fillSection(thumbs, flags, date, columns, bannerList, result, 1, 1, adIndex, 1);
            index = results[0];
            adIndex = results[2];
            flags.put(todayText, results[1]);
            flags.put(todayText + "_" + adTag, results[3]);
            // The item that ended today's run opens the next header and row here and is consumed,
            // so section becomes 2 and the following phase starts after it.
            if (index < count) {
                date = new DateBean(thumbs.get(index).getDate());
                if (date.isSameDay(yesterday)) {
                    result.add(new SectionItem(yesterdayLabel, yesterdayText));
                    isYesterday = true;
                } else if (date.isWithinDays(baseDate, 7)) {
                    result.add(new SectionItem(date.getWeekdayText()));
                    grouped = true;
                } else {
                    if (date.isSameMonth(baseDate)) {
                        result.add(new SectionItem(thisMonthLabel, GalleryActivity.thisMonthText));
                    } else {
                        result.add(new SectionItem(date.getMonthText()));
                    }
                }

                row = new ArrayList<Object>();
                result.add(row);
                row.add(thumbs.get(index));
                index++;
                section = 2;
            } else {
                // Every item was from today, so the later phases are skipped.
                todayDone = true;
            }
        }

        // 昨天
        boolean yesterdayDone = false;
        // Same pattern for yesterday, comparing against the first yesterday item; running out of
        // items marks yesterdayDone.
        if (isYesterday) {
            int[] results = fillSection(thumbs, flags, date, columns, bannerList, result, section, index, adIndex, 1);
            index = results[0];
            adIndex = results[2];
            flags.put(yesterdayText, results[1]);
            flags.put(yesterdayText + "_" + adTag, results[3]);
            if (index >= count) {
                yesterdayDone = true;
            } else {
                date = new DateBean(thumbs.get(index).getDate());
                if (date.isWithinDays(baseDate, 7)) {
                    result.add(new SectionItem(date.getWeekdayText()));
                    grouped = true;
                } else if (date.isSameMonth(baseDate)) {
                    result.add(new SectionItem(thisMonthLabel, GalleryActivity.thisMonthText));
                } else {
                    result.add(new SectionItem(date.getMonthText()));
                }

                row = new ArrayList<Object>();
                result.add(row);
                row.add(thumbs.get(index));
                index++;
                section++;
            }
        }

        // 本周内按天分组
        boolean weekDone = false;
        // Each pass fills one day, then opens the next day's header and row, or on an item older
        // than 7 days opens a month header and leaves weekDone false so the month phase continues.
        if (!yesterdayDone && grouped) {
            weekDone = true;
            for (; index < count; index++) {
                int[] results = fillSection(thumbs, flags, date, columns, bannerList, result, section, index, adIndex, 1);
                index = results[0];
                adIndex = results[2];
                flags.put(date.getWeekdayText(), results[1]);
                flags.put(date.getWeekdayText() + "_" + adTag, results[3]);
                if (index < count) {
                    date = new DateBean(thumbs.get(index).getDate());
                    if (!date.isWithinDays(baseDate, 7)) {
                        if (date.isSameMonth(baseDate)) {
                            result.add(new SectionItem(thisMonthLabel, GalleryActivity.thisMonthText));
                        } else {
                            result.add(new SectionItem(date.getMonthText()));
                        }
                        // break skips the for-update, so index is advanced by hand past the item
                        // just placed.
                        row = new ArrayList<Object>();
                        result.add(row);
                        row.add(thumbs.get(index));
                        index++;
                        section++;
                        weekDone = false;
                        break;
                    }
                    // Here the for-update index++ steps past the item just placed in the new day
                    // row.
                    result.add(new SectionItem(date.getWeekdayText()));
                    row = new ArrayList<Object>();
                    result.add(row);
                    row.add(thumbs.get(index));
                    section++;
                }
            }
        }

        // 按月分组
        if (!todayDone && !yesterdayDone && !weekDone) {
            // mode 2 compares months; index jumps to last + 1 because the item at last already
            // opened the next month's row. Headers from here use getMonthText even for the current
            // month, while the flag key uses the this-month label.
            int last;
            for (; index < count; index = last + 1) {
                int[] results = fillSection(thumbs, flags, date, columns, bannerList, result, section, index, adIndex, 2);
                last = results[0];
                adIndex = results[2];
                String dateStr;
                if (date.isSameMonth(baseDate)) {
                    dateStr = GalleryActivity.thisMonthText;
                } else {
                    dateStr = date.getMonthText();
                }
                flags.put(dateStr, results[1]);
                flags.put(dateStr + "_" + adTag, results[3]);
                if (last < count) {
                    date = new DateBean(thumbs.get(last).getDate());
                    result.add(new SectionItem(date.getMonthText()));
                    row = new ArrayList<Object>();
                    result.add(row);
                    row.add(thumbs.get(last));
                    section++;
                }
            }

            // index equals count only when the final item alone opened a new month row, so that
            // month's count is set to 1 here; a run that reaches the end leaves index at count + 1
            // and keeps fillSection's count.
            if (index == count && date.isSameMonth(baseDate)) {
                flags.put(GalleryActivity.thisMonthText, 1);
            } else if (index == count) {
                flags.put(date.getMonthText(), 1);
            }
        }

        // adIndex still 0 means no ad has been placed; then the first ad, if full-row, is appended
        // at the end under key sponsored_0.
        if (result.size() != 0 && adIndex == 0) {
            FlowAdItem adItem2 = getFlowItem(bannerList, adIndex);
            if (null != adItem2 && adItem2.isFullRow()) {
                result.add(adItem2);
                flags.put(sponsoredTag + "_" + adIndex, 0);
            }
        }

        return result;
    }

    /**
     * 将同一分组的图片按列数填入行中，并插入对应位置的广告。
     * 返回 {下一个索引, 图片数, 广告索引, 行内广告数}
     */
    private int[] fillSection(ArrayList<ThumbnailBean> thumbs, HashMap<String, Integer> flags, DateBean baseDate, int columns, List<FlowAdItem> bannerList, ArrayList<Object> result, int section, int index, int adIndex, int mode) {
        // baseDate here is the section's own date, so items are placed while they share its day
        // (mode 1) or month (mode 2).
        FlowAdItem adItem = getFlowItem(bannerList, adIndex);
        // Continues the caller's open row when result ends with one.
        Object obj = result.get(result.size() - 1);
        ArrayList<Object> row;
        if (obj instanceof ArrayList) {
            row = (ArrayList<Object>) obj;
        } else {
            row = new ArrayList<Object>();
        }
        int count = thumbs.size();
        int photoCount = 1;
        int adCount = 0;
        int rowIndex = 1;
        for (; index < count; index++) {
            AdRuleList.Rule rule;
            // An in-row ad is due when its rule's first names this section and its second is at or
            // below the cells placed so far, photos plus ads; e.g. rule (2, 3) lands in section 2
            // once three cells are filled.
            if (null != adItem && adItem.isInRow() && (rule = adItem.getRule()).getFirst() == section && rule.getSecond() <= photoCount + adCount) {
                if (rowIndex < columns) {
                    row.add(adItem);
                } else {
                    row = new ArrayList<Object>();
                    result.add(row);
                    row.add(adItem);
                    // rowIndex restarts at 0 and the increment below makes it 1 for the ad that
                    // opened the row.
                    rowIndex = 0;
                }
                rowIndex++;
                adCount++;
                // index-- undoes the loop step so the same photo is tried again after the ad, and
                // the next ad in the list is then checked against the new cell count.
                index--;
                adIndex++;
                adItem = getFlowItem(bannerList, adIndex);
            } else {
                DateBean date = new DateBean(thumbs.get(index).getDate());
                boolean sameGroup = (mode == 1 && date.isSameDay(baseDate)) || (mode == 2 && date.isSameMonth(baseDate));
                // An item of another day or month ends the section: a due in-row ad for this
                // section is appended unless the row already ends with an ad, ads for earlier
                // sections are skipped, and a full-row ad for the gap after this section goes in
                // before the next header.
                if (!sameGroup) {
                    if (null != adItem && adItem.isInRow()) {
                        if (adItem.getRule().getFirst() == section) {
                            if (!(row.get(rowIndex - 1) instanceof FlowAdItem)) {
                                if (rowIndex < columns) {
                                    row.add(adItem);
                                } else {
                                    ArrayList<Object> adRow = new ArrayList<Object>();
                                    result.add(adRow);
                                    adRow.add(adItem);
                                }
                            }
                            adIndex++;
                            adItem = getFlowItem(bannerList, adIndex);
                        }
                        // Ads whose section has already passed are dropped so they cannot land in
                        // a later section.
                        while (null != adItem && adItem.getRule().getFirst() < section) {
                            adIndex++;
                            adItem = getFlowItem(bannerList, adIndex);
                        }
                    }
                    // A full-row ad whose first is section + 1 sits between this section and the
                    // next; its flag sponsored_<adIndex> is set to 0.
                    if (null != adItem && adItem.isFullRow() && (adItem.getRule().getFirst() - 1 == section)) {
                        result.add(adItem);
                        flags.put(sponsoredTag + "_" + adIndex, 0);
                        adIndex++;
                        getFlowItem(bannerList, adIndex);
                    }
                    break;
                }
                // Rows wrap at columns cells; e.g. with 4 columns the fifth cell starts a new row
                // list and rowIndex restarts at 1.
                if (rowIndex < columns) {
                    row.add(thumbs.get(index));
                } else {
                    row = new ArrayList<Object>();
                    result.add(row);
                    row.add(thumbs.get(index));
                    rowIndex = 0;
                }
                rowIndex++;
                photoCount++;
            }
        }
        return new int[]{index, photoCount, adIndex, adCount};
    }

    /**
     * A null list or an index past its end gives null, which every caller treats as no more ads.
     */
    private FlowAdItem getFlowItem(List<FlowAdItem> list, int adIndex) {
        if( null != list && list.size() > adIndex){
            return list.get(adIndex);
        } else {
            return null;
        }
    }

    /**
     * Adds a pick when the limits allow and builds its preview, a thumbnail with a close badge
     * where tapping either removes the pick; updateSelectBar runs whether or not the pick was
     * accepted.
     */
    public void addSelectedItem(ThumbnailBean thumbnail, boolean singleItem, int pageIndex, Bitmap icon) {
        if (canSelectMore(thumbnail.getType())) {
            BitmapBean bitmap = new BitmapBean();
            bitmap.uri = thumbnail.getUri();
            bitmap.type = thumbnail.getType();
            bitmap.path = thumbnail.getPath();
            bitmap.id = thumbnail.getId();
            bitmap.dateTaken = thumbnail.getDateTaken();
            bitmap.setDateSource(thumbnail.getDateSource());
            // dateSource 1 takes the date from dateTaken, any other value from dateModified.
            if (bitmap.getDateSource() == 1) {
                bitmap.date = thumbnail.getDateTaken();
            } else {
                bitmap.date = thumbnail.getDateModified();
            }

            // Duplicates are refused only when singleItem is set; contains compares through
            // BitmapBean.equals.
            if (singleItem && selectedBitmaps.contains(bitmap)) {
                ToastUtils.INSTANCE.show(getString(R.string.slecet_duplicate_picture));
                return;
            }
            selectedBitmaps.add(bitmap);

            if (maxPhotos != 1 && !isEntranceType14() && !isEntranceType15()) {
                isEntranceType13();
            }

            if (selectedItems == null) {
                selectedItems = new ArrayList<>();
            }

            SelectedItem item = new SelectedItem(bitmap, thumbnail, pageIndex);
            selectedItems.add(item);

            RelativeLayout layout = new RelativeLayout(this);
            // The tag lets the shared click listener find the SelectedItem from either child view.
            layout.setTag(item);

            final int imageSize = getResources().getDimensionPixelSize(R.dimen.album_select_bitmap_size);
            final int closeSize = getResources().getDimensionPixelSize(R.dimen.album_select_close_size);
            RelativeLayout.LayoutParams bitmapParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
            ImageView bitmapView = new ImageView(this);
            bitmapView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Top and right margins of half the badge size let the badge overlap the thumbnail's
            // corner.
            bitmapParams.topMargin = closeSize / 2;
            bitmapParams.rightMargin = closeSize / 2;
            layout.addView(bitmapView, bitmapParams);

            if (icon == null) {
                GlideImageLoader.load(this, bitmap.uri.toString(), R.drawable.album_icon_default, bitmapView);
            } else {
                bitmapView.setImageBitmap(icon);
            }

            ImageView closeView = new ImageView(this);
            closeView.setTag("close");
            closeView.setImageResource(R.drawable.album_icon_cancel);
            RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(closeSize, closeSize);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            layout.addView(closeView, closeParams);

            // The tapped view's parent holds the SelectedItem tag, so one listener serves both the
            // thumbnail and the badge.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RelativeLayout parent = (RelativeLayout) view.getParent();
                    final SelectedItem target = (SelectedItem) parent.getTag();
                    selectedBitmaps.remove(target.bitmap);
                    selectItemsLayout.removeView(parent);

                    // 单独更新此项
                    target.thumbnail.setSelectCount(target.thumbnail.getSelectCount() - 1);
                    // The thumbnail's select count drops by one and only the adapter of the page
                    // it came from is refreshed.
                    final BaseEditorActivity sourceFragment = fragments.get(target.pageIndex);
                    final ListGridAdapter adapter = sourceFragment.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    updateSelectBar();
                }
            };

            bitmapView.setOnClickListener(listener);
            closeView.setOnClickListener(listener);

            // Each preview is the image size plus half the badge, with half the left margin as
            // spacing from the second preview on.
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(imageSize + closeSize / 2, imageSize + closeSize / 2);
            if (selectItemsLayout.getChildCount() != 0) {
                itemParams.leftMargin = (int) leftMargin / 2;
            }
            selectItemsLayout.addView(layout, itemParams);
            // Posted so the scroll runs after the new child is laid out and the scroll range
            // includes it.
            selectItemsLayout.post(new Runnable() {
                @Override
                public void run() {
                    selectScrollView.fullScroll(View.FOCUS_RIGHT);
                }
            });
        }
        updateSelectBar();
    }

    /**
     * The total limit is checked first, then the video limit only for type 4; each refusal shows a
     * toast with the limit, e.g. a 31st pick with maxPhotos 30.
     */
    public boolean canSelectMore(int mimeType) {
        boolean more = true;
        int selectedCount = selectedBitmaps.size();
        if (selectedCount >= maxPhotos) {
            ToastUtils.INSTANCE.show(getString(R.string.album_select_photos_toast, maxPhotos));
            more = false;
        } else if (mimeType == 4) {
            int videoCount = countVideos();
            if (videoCount >= maxVideos) {
                ToastUtils.INSTANCE.show(getString(R.string.album_select_videos_toast, maxVideos));
                more = false;
            }
        }

        return more;
    }

    /**
     * ShareHelper's media type of the current page's selection: 1 (video) when a selected item is
     * a video, else 2 (image).
     */
    public int getMediaType() {
        ListGridAdapter adapter = fragments.get(currentIndex).getAdapter();
        if (adapter != null) {
            for (ThumbnailBean thumbnail : adapter.getSelectedThumbnails()) {
                if (MediaChecker.isVideo(thumbnail.getType())) {
                    return 1;
                }
            }
        }
        return 2;
    }

    /**
     * Counts types 4 and 1 as videos, while canSelectMore asks for this count only when the new
     * pick is type 4.
     */
    public int countVideos() {
        int count = 0;
        for (BitmapBean bitmap : selectedBitmaps) {
            if (bitmap.type == 4 || bitmap.type == 1) {
                count++;
            }
        }
        return count;
    }

    private void initExtras() {
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Gives touch handling back to the row's parents and lets the pager swipe again.
     */
    public void onRowReleased(GalleryRowItem rowItem) {
        final ViewParent parent = rowItem.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
        viewPager.setCanScroll(true);
    }

    private void resetSelection() {
        onSelectDeleteAllBtnClick();
    }

    private ArrayList<BaseEditorActivity> fragments;
    private ArrayList<BaseEditorActivity> visibleFragments;

    /**
     * Shared by all three pages; every callback acts on the page at currentIndex, not on the page
     * that called.
     */
    private GallerySelectionListener selectionListener = new GallerySelectionListener() {
        @Override
        public void setSelectMode(boolean hidden) {
            // The select-mode top panel replaces the normal one; INVISIBLE keeps the normal
            // panel's space in the layout.
            if (hidden) {
                topPanel.setVisibility(View.INVISIBLE);
                checkedTopPanel.setVisibility(View.VISIBLE);
            } else {
                topPanel.setVisibility(View.VISIBLE);
                checkedTopPanel.setVisibility(View.GONE);
            }
        }

        @Override
        public void updateToolbar(boolean hiddenSelected) {
            allSelected = hiddenSelected;
        }

        // Stores num as selectedCount and shows num/total; 0 dims and disables the action buttons
        // and leaves the page's select mode, a positive count enables them. Share is only toggled
        // where that page state shows it: page 0, page 1 in mode 1, page 2 in mode 3.
        @Override
        public void setSelectModeAt(boolean hidden, int num) {
            selectedCount = num;
            numText.setText(num + "/" + fragments.get(currentIndex).getItemCount());

            if (currentIndex == 0) {
                if (num == 0) {
                    shareButton.setAlpha(0.6f);
                    shareButton.setEnabled(false);
                    deleteButton.setAlpha(0.6f);
                    deleteButton.setEnabled(false);
                    ListGridAdapter adapter = fragments.get(currentIndex).getAdapter();
                    if (adapter != null) {
                        exitListSelectMode(adapter);
                    }
                } else {
                    shareButton.setAlpha(1.0f);
                    deleteButton.setAlpha(1.0f);
                    shareButton.setEnabled(true);
                    deleteButton.setEnabled(true);
                }
            } else if (currentIndex == 1) {
                GalleryFragment otherAlbumFragment = (GalleryFragment) fragments.get(currentIndex);
                int mode = otherAlbumFragment.getMode();
                if (mode == 1) {
                    if (num == 0) {
                        shareButton.setAlpha(0.6f);
                        shareButton.setEnabled(false);
                        deleteButton.setAlpha(0.6f);
                        deleteButton.setEnabled(false);
                        otherAlbumFragment.quitSelectMode();
                    } else {
                        shareButton.setAlpha(1.0f);
                        deleteButton.setAlpha(1.0f);
                        shareButton.setEnabled(true);
                        deleteButton.setEnabled(true);
                    }
                } else {
                    if (num == 0) {
                        deleteButton.setAlpha(0.6f);
                        deleteButton.setEnabled(false);
                        otherAlbumFragment.quitSelectMode();
                    } else {
                        deleteButton.setAlpha(1.0f);
                        deleteButton.setEnabled(true);
                    }
                }
            } else if (currentIndex == 2) {
                SecretVaultFragment secretVaultFragment = (SecretVaultFragment) fragments.get(currentIndex);
                int mode = secretVaultFragment.getMode();
                if (mode == 3) {
                    if (num == 0) {
                        shareButton.setAlpha(0.6f);
                        shareButton.setEnabled(false);
                        deleteButton.setAlpha(0.6f);
                        deleteButton.setEnabled(false);
                        secretVaultFragment.quitSelectMode();
                    } else {
                        shareButton.setAlpha(1.0f);
                        deleteButton.setAlpha(1.0f);
                        shareButton.setEnabled(true);
                        deleteButton.setEnabled(true);
                    }
                } else {
                    if (num == 0) {
                        deleteButton.setAlpha(0.6f);
                        deleteButton.setEnabled(false);
                        secretVaultFragment.quitSelectMode();
                    } else {
                        deleteButton.setAlpha(1.0f);
                        deleteButton.setEnabled(true);
                    }
                }
            }
        }

        @Override
        public void updateToolbarAt(boolean hidden, int num) {
            hiddenCount = num;
        }
    };

    /**
     * selectTab from a page only reselects the current page, which reruns selectTab and so reloads
     * it.
     */
    private GalleryPageListener pageListener = new GalleryPageListener() {
        @Override
        public void selectTab(int page) {
            if (page == currentIndex) {
                GalleryActivity.this.selectTab(currentIndex);
            }
        }

        // Page 1 in mode 1 gets setFolderSelected, otherwise setLoading; page 2 gets setLoading
        // unless in mode 3; any other page gets setLoading.
        @Override
        public void refreshTab(int page) {
            if (page == 1) {
                final GalleryFragment fragment = (GalleryFragment) fragments.get(1);
                if (fragment.getMode() == 1) {
                    fragment.setFolderSelected(true);
                } else {
                    fragment.setLoading(true);
                }
            } else if (page == 2) {
                final SecretVaultFragment fragment = (SecretVaultFragment) fragments.get(2);
                if (fragment.getMode() != 3) {
                    fragment.setLoading(true);
                }
            } else {
                fragments.get(page).setLoading(true);
            }
        }
    };

    /**
     * The screen-status action is accepted but does nothing; action_refresh_gallery calls
     * refreshTab for pages 0, 1 and 2.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ScreenStatusBroadcastReceiver.getScreenStatusAction())) {
            } else if (intent.getAction().equals("action_refresh_gallery")) {
                pageListener.refreshTab(0);
                pageListener.refreshTab(1);
                pageListener.refreshTab(2);
            }
        }
    };

    /**
     * Links a pick to its grid thumbnail and to the index of the page whose adapter shows it, so a
     * preview's close tap can undo the selection there.
     */
    static class SelectedItem {
        BitmapBean bitmap;
        ThumbnailBean thumbnail;
        int pageIndex;

        public SelectedItem(BitmapBean bitmap, ThumbnailBean thumbnail, int pageIndex) {
            this.bitmap = bitmap;
            this.thumbnail = thumbnail;
            this.pageIndex = pageIndex;
        }
    }

    /**
     * Moves the tab underline with the swipe, slides the bottom bar while leaving page 1, and
     * syncs the tabs when the pager lands on another page. lastOffset -1 marks a jump made by
     * scrollToPage, after which the next scroll callback leaves the underline alone.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {
        int lastOffset;
        int currentPage;
        boolean dragging;
        boolean atFirstPage;

        /**
         * Built in initViews before currentIndex is read from the intent, so it starts on page 0
         * with lastOffset 0.
         */
        PageChangeListener() {
            currentPage = currentIndex;
            dragging = false;
            atFirstPage = currentIndex == 0;
            if (atFirstPage) {
                lastOffset = 0;
            } else {
                lastOffset = PagerConfig.DEFAULT_OFFSET;
            }
        }

        /**
         * Only pager-driven changes pass: selectTab sets currentIndex before setCurrentItem, so
         * its own page change matches and is ignored.
         */
        @Override
        public void onPageSelected(int position) {
            if (position != currentIndex) {
                currentPage = position;
                syncTab(currentPage);
            }
        }

        /**
         * While dragging, atFirstPage turns false when the offset shrinks and true when it grows.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (dragging) {
                if (lastOffset != -1 && lastOffset > positionOffsetPixels) {
                    atFirstPage = false;
                } else if (lastOffset != -1 && lastOffset < positionOffsetPixels) {
                    atFirstPage = true;
                }
            }
            if (lastOffset != -1) {
                int[] location = new int[2];
                otherAlbumTab.getLocationInWindow(location);
                // cover is the second tab's window x minus the left margin, as a fraction of
                // screen width; e.g. a tab at 400 px, margin 40 px and a 1080 px screen give 1/3,
                // so a 540 px pager offset moves the underline 180 px.
                final float cover = (location[0] - leftMargin) / ScreenUtils.getScreenWidth();
                if (positionOffsetPixels != 0) {
                    if (position == 0) {
                        lineLayout.scrollTo((int) (-positionOffsetPixels * cover), 0);
                    } else if (position == 1) {
                        lineLayout.scrollTo(-location[0] + (int) (-positionOffsetPixels * cover), 0);
                        // Unless isSelectBarPinned holds, the bar slides down by its height times
                        // the offset and the pager loses its bottom padding;
                        // setSelectLayoutVisibility undoes the translation.
                        if (!AppConfigStore.INSTANCE.isSelectBarPinned()) {
                            selectLayout.setTranslationY(selectLayout.getHeight() * positionOffset);
                            viewPager.setPadding(0, 0, 0, 0);
                        }
                    } else if (position == 2) {
                        secretVaultTab.getLocationInWindow(location);
                        lineLayout.scrollTo(-location[0] + (int) (-positionOffsetPixels * cover), 0);
                    }
                }
            }
            lastOffset = positionOffsetPixels;
        }

        /**
         * When scrolling stops the underline snaps to currentIndex, which syncTab has already
         * updated if the page changed.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                this.dragging = true;
            } else {
                this.dragging = false;
            }
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToPage(currentIndex);
            }
        }

        /**
         * Places the underline under the tab by scrolling lineLayout to minus the tab's window x
         * plus leftMargin, and sets lastOffset to -1 so the next scroll callback does not move it
         * again.
         */
        public void scrollToPage(int position) {
            if (position == 0) {
                currentPage = 0;
                lineLayout.scrollTo(0, 0);
                lastOffset = -1;
            } else if (position == 1) {
                currentPage = 1;
                int[] location = new int[2];
                otherAlbumTab.getLocationInWindow(location);
                lineLayout.scrollTo(-location[0] + (int) leftMargin, 0);
                lastOffset = -1;
            } else if (position == 2) {
                currentPage = 2;
                int[] location = new int[2];
                secretVaultTab.getLocationInWindow(location);
                lineLayout.scrollTo(-location[0] + (int) leftMargin, 0);
                lastOffset = -1;
            }
        }
    }
}
