/*
 * Hosts a bottom tab strip of sticker packages above a ViewPager whose pages for every package sit
 * in one flat list, with each package's slice starting at the start page recorded in packageInfos.
 * show() binds the panel at once when the controller reports loaded data; otherwise it opens a
 * loading dialog, and dismissing that dialog binds or refreshes the panel and picks the first tab.
 * Tab clicks go through selectPackage to jump the pager to a package's start page, and page swipes
 * go through onPageChanged back to the tab strip and the page indicator. setManager must be called
 * before show(), and the view must be inflated from XML so that onFinishInflate finds the tab
 * strip.
 */
package com.syneno.function.edit.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.absbase.AppContext;
import com.android.absbase.helper.log.Logger;
import com.android.absbase.ui.widget.RoundImageView;
import com.android.absbase.utils.ScreenUtils;
import com.syneno.R;
import com.syneno.app.Base2Activity;
import com.syneno.bean.EmojiBean;
import com.syneno.bean.TabItemInfo;
import com.syneno.bean.TabPageInfo;
import com.syneno.function.sticker.emoji.EmojiManager;
import com.syneno.function.sticker.emoji.EmojiPanelController;
import com.syneno.function.sticker.emoji.EmojiPlugin;
import com.syneno.function.sticker.emoji.StickerBase;
import com.syneno.function.sticker.emoji.ui.EmojiCallbacks;
import com.syneno.function.sticker.emoji.ui.EmojiItem;
import com.syneno.function.sticker.emoji.ui.EmojiPagerAdapter;
import com.syneno.function.store.EffectBean;
import com.syneno.function.store.EffectStore;
import com.syneno.ui.ItemClickHelper;
import com.syneno.ui.view.BottomTabView;
import com.syneno.ui.view.LineIndicator;
import com.syneno.ui.view.LoadingView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class EmojiBarView extends LinearLayout implements EmojiPagerAdapter.Callback {
    private static final String logTag = EmojiBarView.class.getSimpleName();
    private boolean unusedFlag = false;
    private boolean inflated = false;
    private View emojiPanel;
    private BottomTabView tabLayout;
    private ViewPager viewPager;

    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * One entry per pager page, in pager order, each carrying the package name of its page;
     * rebuilt by every buildPanelList call.
     */
    private ArrayList<TabItemInfo> tabPageInfos;
    private ArrayList<BottomTabView.TabItem> tabItems;
    /**
     * Tab order taken from EmojiManager keys; a tab's position indexes this list, and tabItems is
     * built in the same order.
     */
    private ArrayList<String> tabPackageNames;
    private LinearLayout indicatorLayout;
    private EmojiPagerAdapter panelAdapter;
    private EmojiPanelController panelController;
    private Base2Activity activity;
    private int currentPage = 0;
    private EmojiCallbacks.Listener stickerViewListener;
    /**
     * Counts outstanding showLoading calls so the dialog stays up until the matching number of
     * hideLoading calls.
     */
    private AtomicInteger loadingCount = new AtomicInteger(0);
    private ProgressDialog progressDialog;
    /**
     * Passed to buildPanelList and then read for each package's start page and page count; this
     * class never writes entries itself.
     */
    private LinkedHashMap<String, TabPageInfo> packageInfos;
    private Bitmap stickerBackground;

    //gif sticker auto select position
    private int gifAutoScrollPosition = -1;

    /**
     * Index of a sticker inside a package, consumed once by selectPackage and then reset to -1.
     */
    private int stickerAutoScrollPosition = -1;

    private String gifTitle = "";
    /**
     * Package to open on the next initial selection; cleared by selectPackage once used.
     */
    private String selectPakName = "";

    public EmojiBarView(Context context) {
        this(context, null);
    }

    private String currentPakName;

    public void setStickerBackground(Bitmap bitmap) {
        stickerBackground = bitmap;
    }

    public EmojiBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be a Base2Activity, or this cast throws; the activity inflates the
        // loading view and supplies the app package name.
        activity = (Base2Activity) context;
        packageInfos = new LinkedHashMap();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflated = true;
        tabLayout = (BottomTabView) findViewById(R.id.tab_layout);
        tabLayout.setItemLayoutId(R.layout.item_bottom_tab);
        tabLayout.setImageViewHighlight(false);
        tabLayout.setDividerVisibility(View.GONE);
        tabLayout.setProgressEnable(true);
        tabLayout.setOnItemClickListener(new ItemClickHelper.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // Tab positions match tabPackageNames because loadTabs builds both from the same
                // key list.
                String pkgName = tabPackageNames.get(position);
                currentPakName = pkgName;
                // Binds the panel first if needed, so that selectPackage finds a viewPager to
                // move.
                getEmojiPanel();
                selectPackage(pkgName, false);
            }
        });

        findViewById(R.id.btn_sticker_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stickerViewListener != null) {
                    stickerViewListener.onFinish();
                }
            }
        });
    }

    public void show() {
        setVisibility(VISIBLE);
        showOrLoad();
    }

    private void showOrLoad() {
        // panelController comes only from setManager; calling show() before it throws a
        // NullPointerException.
        if (panelController.isLoaded()) {
            getEmojiPanel();
            selectInitialTab();
        } else {
            showLoading();
        }
    }

    public void showLoading() {
        if (progressDialog == null) {
            // Every call counts, even the one that creates the dialog. For example, two
            // showLoading calls give a count of 2, and the dialog closes only on the second
            // hideLoading.
            loadingCount.incrementAndGet();

            final LoadingView loadingView = (LoadingView) activity.getLayoutInflater()
                    .inflate(R.layout.loading_progress_view, null, false);
            loadingView.setVisibility(View.VISIBLE);
            progressDialog = new ProgressDialog(activity, 1);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.CENTER;

            progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    loadingView.startLoading();
                }
            });
            progressDialog.show();

            // Set after show(), so this layout replaces the content the dialog installed while
            // showing.
            progressDialog.setContentView(loadingView, layoutParams);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadingView.stopLoading();
                    // A null tabItems means the tabs were never built, so the panel is bound from
                    // scratch; otherwise the existing strip and pages are refreshed.
                    if (tabItems == null) {
                        getEmojiPanel();
                        loadTabs();
                    } else {
                        tabLayout.refresh();
                        refreshPanel();
                    }
                    selectInitialTab();
                }
            });
        } else {
            loadingCount.incrementAndGet();
            progressDialog.show();
        }
    }

    private void selectInitialTab() {
        // Does nothing when no packages exist, which also keeps tabPackageNames.get(0) from
        // running on an empty list.
        if (EmojiManager.getInstance().getKeys().size() != 0) {
            if (hasSelectedPak() && tabPackageNames.contains(selectPakName)) {
                selectPackage(selectPakName, true);
            } else {
                selectPackage(tabPackageNames.get(0), true);
            }
        }
    }

    public void hideLoading() {
        // The count is decremented only while the dialog is showing, and the dialog is dismissed
        // only when the count reaches 0.
        if (progressDialog != null && progressDialog.isShowing() && loadingCount.decrementAndGet() == 0) {
            progressDialog.dismiss();
        }
    }

    public View getEmojiPanel() {
        // emojiPanel being non-null is what reloadPanel and refreshPanel use to tell whether the
        // panel was ever bound.
        if (emojiPanel == null) {
            emojiPanel = findViewById(R.id.emoji_panel_stub);
            bindEmojiPanel(emojiPanel);
        }

        return emojiPanel;
    }


    private void loadTabs() {
        tabPackageNames = EmojiManager.getInstance().getKeys();
        tabItems = new ArrayList();

        for (String pkgName : tabPackageNames) {
            Object icon = EmojiManager.getInstance().getIconDrawable(pkgName);
            EffectBean bean = EffectStore.getInstance().getEffectBean(pkgName);

            BottomTabView.TabItem item = new BottomTabView.TabItem();
            // The icon may be a Drawable, a resource id or a path string; any other type leaves
            // the tab without an icon.
            if (icon instanceof Drawable) {
                item.setIcon((Drawable) icon);
            } else if (icon instanceof Integer) {
                item.setIconResId((int) icon);
            } else if (icon instanceof String) {
                String iconPath = (String) icon;
                // Strings beginning with http are loaded as URLs, and all other strings are
                // treated as asset paths.
                if (iconPath.startsWith("http") || iconPath.startsWith("https")) {
                    item.setIconUrl(iconPath);
                } else {
                    item.setAssetPath(iconPath);
                }
            }
            // A package with no EffectBean is shown as not premium.
            item.setPremium(bean == null ? false : bean.isNeedBuy());
            item.putExtra("pkg", pkgName);
            tabItems.add(item);
        }

        tabLayout.setData(tabItems);
    }

    private void bindEmojiPanel(View panelView) {
        loadTabs();

        // The first bind wires up the views and creates the adapter. Later binds rebuild the page
        // list and try to keep the user on the same page within the same package.
        if (viewPager == null) {
            if (stickerBackground != null) {
                ((RoundImageView) panelView.findViewById(R.id.sticker_panel_blur_bg)).setImageBitmap(stickerBackground);
            } else {
                panelView.findViewById(R.id.sticker_panel_blur_bg).setVisibility(View.GONE);
            }
            viewPager = (ViewPager) panelView.findViewById(R.id.viewpager);
            indicatorLayout = (LinearLayout) panelView.findViewById(R.id.indicator_layout);

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Runs before currentPage is updated, so onPageChanged can compare the new
                    // position with the previous page.
                    onPageChanged(position);
                    currentPage = position;
                    if (position == tabPageInfos.size() - 1) {
                        Logger.debug(logTag, "last page");
                        com.syneno.log.Logger.logError("");
                    }
                }

                @Override
                public void onPageScrolled(int state, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (view instanceof EmojiItem) {
                        EmojiBean itemData = ((EmojiItem) view).getItemData();
                        StickerBase stickerBase = EmojiManager.getInstance().getGroups().get(itemData.getPackId());
                        // A click is forwarded only when the item's group exists and is
                        // displayable; otherwise it is ignored.
                        if (stickerBase != null && stickerBase.isDisplayable()) {
                            if (stickerViewListener != null) {
                                stickerViewListener.onEmojiSelected(itemData);
                            }
                            if (currentPage > 12 && currentPage != tabPageInfos.size() - 1) {
                                com.syneno.log.Logger.logError("");
                            }
                        }
                    }
                }
            };

            final ListenerHolder.Listener callback = new ListenerHolder.Listener() {

            };

            tabPageInfos = EmojiManager.getInstance().buildPanelList(EmojiPlugin.isPluginInstalled(AppContext.getContext()), packageInfos, false);
            // Loads the beans of the first page before the adapter is built; this requires
            // buildPanelList to return at least one page.
            EmojiManager.getInstance().getEmojiBeans(tabPageInfos.get(0));
            panelAdapter = new EmojiPagerAdapter(this, getContext(), tabPageInfos, onItemClickListener, callback
                    , this);

            panelAdapter.setPendingIndex(gifAutoScrollPosition);
            // Reset right after use so that a pending gif index applies to one binding only.
            gifAutoScrollPosition = -1;
            viewPager.setAdapter(panelAdapter);
        } else {
            int itemIndex = viewPager.getCurrentItem();
            String pkgName = tabPageInfos.get(itemIndex).getPkgName();
            int packageSize = packageInfos.get(pkgName).getStartPage();
            int startIndex = itemIndex - packageSize;
            tabPageInfos = EmojiManager.getInstance().buildPanelList(EmojiPlugin.isPluginInstalled(AppContext.getContext()), packageInfos, false);

            // Detaching the adapter makes the pager drop the pages built from the old list and
            // recreate them from the new one.
            viewPager.setAdapter(null);
            panelAdapter.setItems(tabPageInfos);
            panelAdapter.setPendingIndex(gifAutoScrollPosition);
            gifAutoScrollPosition = -1;
            viewPager.setAdapter(panelAdapter);

            TabPageInfo tabPageInfo = packageInfos.get(pkgName);
            // If the package is gone, this falls back to the named emoji package, then to the
            // first package in map order. Either way it goes to that package's first page.
            if (tabPageInfo != null) {
                scrollToPage(pkgName, tabPageInfo.getStartPage() + startIndex);
            } else {
                pkgName = "com.syneno.plugins.sticker.inside.emoji";
                TabPageInfo pageInfo = packageInfos.get(pkgName);
                if (pageInfo == null) {
                    Iterator<String> iterator = packageInfos.keySet().iterator();
                    if (iterator.hasNext()) {
                        pkgName = iterator.next();
                        pageInfo = packageInfos.get(pkgName);
                    }
                }
                if (pageInfo != null) {
                    scrollToPage(pkgName, pageInfo.getStartPage());
                }
            }
        }
    }

    //重新根据tab页的主题加载数据
    public void reloadPanel() {
        // When bound, this rebuilds tabs and pages and then reselects a package. Otherwise it
        // falls back to the same load-or-show path as show().
        if (emojiPanel != null) {
            loadTabs();
            tabPageInfos = EmojiManager.getInstance().buildPanelList(EmojiPlugin.isPluginInstalled(AppContext.getContext()), packageInfos, false);

            viewPager.setAdapter(null);
            panelAdapter.setItems(tabPageInfos);
            panelAdapter.setPendingIndex(gifAutoScrollPosition);
            gifAutoScrollPosition = -1;
            viewPager.setAdapter(panelAdapter);

            // The preference order is the pending selectPakName, then the current package if it
            // still exists, then the first tab.
            if (hasSelectedPak() && tabPackageNames.contains(selectPakName)) {
                selectPackage(selectPakName, true);
            } else if (TextUtils.isEmpty(currentPakName) || !tabPackageNames.contains(currentPakName)) {
                selectPackage(tabPackageNames.get(0), true);
            } else {
                selectPackage(currentPakName, true);
            }
        } else {
            showOrLoad();
        }
    }

    public void setGifTitle(String gifTitle) {
        this.gifTitle = gifTitle;
    }

    public void setSelectPakName(String selectPakName) {
        this.selectPakName = selectPakName;
    }

    public void refreshPanel() {
        if (inflated) {
            // Resets the adapter's selected index to 0 before the pages are rebuilt by
            // bindEmojiPanel.
            setEmojiItemData(true);
        }
        if (emojiPanel != null) {
            bindEmojiPanel(emojiPanel);
        }
    }

    private void setEmojiItemData(boolean visible) {
        if (visible) {
            panelAdapter.setSelectedIndex(0);
        }
    }

    /**
     * Showing only acts when the panel is not visible, and the listener's onStart runs before it
     * becomes visible. When hiding with animation, the panel is set GONE in the hide animation's
     * end callback; without animation it is set GONE at once.
     */
    public void setPanelVisible(final boolean visible, boolean anim) {
        if (visible) {
            // getEmojiPanel caches its view, so both branches act on the same panel that the hide
            // listener captures.
            final View panel = getEmojiPanel();

            if (panel.getVisibility() != View.VISIBLE) {
                if (showAnimation == null) {
                    showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_in);
                    showAnimation.setDuration(250);
                }

                if (anim) {
                    panel.startAnimation(showAnimation);
                }

                if (stickerViewListener != null) {
                    stickerViewListener.onStart();
                }

                panel.setVisibility(View.VISIBLE);

                postDelayed(new Runnable() {
                    public void run() {
                    }
                }, 220);
            }
        } else {
            final View panel = getEmojiPanel();

            if (panel.getVisibility() == View.VISIBLE) {
                final int itemIndex = viewPager.getCurrentItem();

                // Both animations are loaded once and reused with a fixed 250 ms duration.
                if (hideAnimation == null) {
                    hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_out);
                    hideAnimation.setDuration(250);
                    hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (stickerViewListener != null) {
                                stickerViewListener.onRefresh();
                            }
                            panel.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                if (anim) {
                    panel.startAnimation(hideAnimation);
                } else {
                    panel.setVisibility(View.GONE);
                }
            }
        }
    }

    public View getEmojiPanelButNotInit() {
        return emojiPanel;
    }

    public void onPanelStateChanged(boolean visible) {
    }


    private void onPageChanged(int position) {
        // Position 0 is always the start of some package. It checks the tab and rebuilds the
        // indicator for that package.
        if (position == 0) {
            String pkgName = tabPageInfos.get(position).getPkgName();
            checkTab(pkgName);
            TabItemInfo pageInfo = tabPageInfos.get(position);
            showPackageIndicator(pkgName, position - packageInfos.get(pageInfo.getPkgName()).getStartPage(), false);
        } else if (position > 0) {
            indicatorLayout.setVisibility(View.VISIBLE);

            final String currentPkgName;
            final String pkgName;

            if (currentPage >= 0) {
                // A previous page past the end of a rebuilt, shorter list cannot be compared, so
                // the indicator is rebuilt for the new page's package.
                if (currentPage >= tabPageInfos.size()) {
                    TabItemInfo pageInfo = tabPageInfos.get(position);
                    pkgName = pageInfo.getPkgName();
                    int page = position - packageInfos.get(pkgName).getStartPage();
                    showPackageIndicator(pkgName, page, true);
                } else {
                    TabItemInfo currentPageInfo = tabPageInfos.get(currentPage);
                    TabItemInfo pageInfo = tabPageInfos.get(position);
                    currentPkgName = currentPageInfo.getPkgName();
                    pkgName = pageInfo.getPkgName();
                    int currentPageSize = packageInfos.get(currentPkgName).getStartPage();
                    int pageSize = packageInfos.get(pkgName).getStartPage();

                    // Packages are compared by start page. For example, moving from page 4
                    // (package starting at 3) to page 6 (package starting at 6) rebuilds the
                    // indicator at index 0 and checks that tab.
                    if (currentPageSize == pageSize) {
                        updateIndicators(position - packageInfos.get(pkgName).getStartPage());
                    } else {
                        int currentIndex = position - packageInfos.get(pageInfo.getPkgName()).getStartPage();
                        showPackageIndicator(pageInfo.getPkgName(), currentIndex, true);
                        Logger.debug(logTag, "change tab " + currentIndex);
                    }
                }
            } else {
                TabItemInfo pageInfo = tabPageInfos.get(position);
                updateIndicators(position - packageInfos.get(pageInfo.getPkgName()).getStartPage());
            }
        }
    }

    private boolean lineIndicatorMode;
    private LineIndicator lineIndicator;

    private void updateIndicatorDot(int position, int currentItem, boolean visible, ImageView imageView) {
        // The dot whose index equals the page offset within the package gets the selected
        // drawable; every other dot gets the unselected one.
        if (position == currentItem) {
            imageView.setImageResource(R.drawable.indicator_bg_select);
        } else {
            imageView.setImageResource(R.drawable.indicator_bg_unselect);
        }
    }

    private void updateIndicators(int currentItem) {
        // lineIndicatorMode, set by showPackageIndicator, tells whether the container holds one
        // LineIndicator or a row of dots.
        if (lineIndicatorMode) {
            ((LineIndicator) indicatorLayout.getChildAt(0)).updateCurrentPage(currentItem);
        } else {
            int childCount = indicatorLayout.getChildCount();
            String pkgName = tabPageInfos.get(viewPager.getCurrentItem()).getPkgName();
            boolean visible = pkgName.equals("com.syneno.plugins.extra.emoji") || pkgName.equals(activity.getPackageName());

            for (int i = 0; i < childCount; ++i) {
                ImageView imageView = (ImageView) indicatorLayout.getChildAt(i);
                updateIndicatorDot(i, currentItem, visible, imageView);
            }
        }
    }

    public void selectPackage(String pkgName, boolean hasAnim) {
        // The indicator is drawn at page 0 without checking the tab; the panel is then shown with
        // animation, even when the package is unknown and the method returns next.
        showPackageIndicator(pkgName, 0, hasAnim);
        setPanelVisible(true, true);
        TabPageInfo tabPageInfo = packageInfos.get(pkgName);
        if (tabPageInfo == null) {
            return;
        }
        int page = tabPageInfo.getStartPage();
        int itemInterval = 0;
        if (stickerAutoScrollPosition != -1) {
            // Treats each page as holding 8 stickers. For example, position 19 gives page offset
            // 2, and a package with only 2 pages falls back to offset 0.
            itemInterval = stickerAutoScrollPosition / 8;
            if (itemInterval + 1 > tabPageInfo.getPageCount()) {
                itemInterval = 0;
            }
            stickerAutoScrollPosition = -1;
        }
        viewPager.setCurrentItem(page + itemInterval, false);
        if (hasSelectedPak()) {
            selectPakName = "";
        }
        // For the gif package with a pending title, gifTitle is cleared 250 ms later, so the title
        // is used for one selection only.
        if ("com.syneno.plugins.sticker.gif".equals(pkgName) && !TextUtils.isEmpty(gifTitle)) {
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.getChildAt(0);
                    gifTitle = "";
                }
            }, 250);
        }
    }

    public void checkTab(String pkgName) {
        // A package missing from the tab list gives index -1, which is passed to setChecked
        // unchanged.
        int index = tabPackageNames.indexOf(pkgName);
        tabLayout.setChecked(index);
    }

    private void scrollToPage(String pkgName, int page) {
        // The indicator index is the page minus the package's start page; the tab is checked, and
        // the pager jumps without smooth scrolling.
        showPackageIndicator(pkgName, page - packageInfos.get(pkgName).getStartPage(), true);
        viewPager.setCurrentItem(page, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showPackageIndicator(String pkgName, int currentPage, boolean isCheckTab) {
        if (isCheckTab) {
            checkTab(pkgName);
        }
        // The gif package shows no page indicator at all.
        if ("com.syneno.plugins.sticker.gif".equals(pkgName)) {
            indicatorLayout.setVisibility(View.GONE);
        } else {
            indicatorLayout.setVisibility(View.VISIBLE);

            if (packageInfos == null) {
                return;
            }

            TabPageInfo tabPageInfo = packageInfos.get(pkgName);

            if (tabPageInfo == null) {
                return;
            }

            int pageCount = tabPageInfo.getPageCount();

            // Old indicator views are always removed first, so a package with exactly one page
            // ends up with a visible but empty indicator row.
            indicatorLayout.removeAllViews();
            lineIndicatorMode = false;

            boolean visible = (pkgName.equals("com.syneno.plugins.extra.emoji") || pkgName.equals(activity.getPackageName()));

            if (pageCount != 1) {
                // Fewer than 20 pages get one dot per page, with a right margin on every dot but
                // the last. The container consumes all touches, so the dots cannot be tapped.
                if (pageCount < 20) {
                    lineIndicatorMode = false;
                    int padding = getResources().getDimensionPixelSize(R.dimen.image_edit_emoji_indicator_margin);
                    for (int i = 0; i < pageCount; ++i) {
                        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                        ImageView image = new ImageView(getContext());
                        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        if (i != pageCount - 1) {
                            layoutParams.rightMargin = padding;
                        }

                        updateIndicatorDot(i, currentPage, visible, image);

                        indicatorLayout.addView(image, layoutParams);
                    }
                    indicatorLayout.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                } else {
                    // 20 or more pages get a single LineIndicator as wide as the screen minus 40
                    // dp. Touches on the container are forwarded to it.
                    lineIndicatorMode = true;
                    lineIndicator = new LineIndicator(getContext());
                    LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    layoutParams.width = ScreenUtils.getScreenWidth(AppContext.getContext())
                            - ScreenUtils.dpToPx(AppContext.getContext(), 40.0F);
                    lineIndicator.setLayoutParams(layoutParams);
                    lineIndicator.setCurrentPage(currentPage);
                    lineIndicator.setPageCount(pageCount);
                    lineIndicator.setPkgName(pkgName);
                    lineIndicator.setOnPageChangeListener(new LineIndicator.LineIndicatorListener() {
                        @Override
                        public void onPageSelected(int nextPage) {
                            // Converts the line indicator's page within its package into a pager
                            // item by adding that package's start page.
                            viewPager.setCurrentItem(packageInfos.get(lineIndicator.getPkgName()).getStartPage() + nextPage);
                        }
                    });
                    indicatorLayout.addView(lineIndicator);
                    indicatorLayout.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return lineIndicator.onTouchEvent(event);
                        }
                    });
                }
            }
        }
    }

    public void setManager(EmojiPanelController manager) {
        this.panelController = manager;
    }

    public void setStickerViewListener(EmojiCallbacks.Listener stickerViewListener) {
        this.stickerViewListener = stickerViewListener;
    }


    public boolean hasSelectedPak() {
        return !TextUtils.isEmpty(selectPakName);
    }

    public void setGifAutoScrollPosition(int index) {
        gifAutoScrollPosition = index;
    }

    public void setStickerAutoScrollPosition(int index) {
        stickerAutoScrollPosition = index;
    }
}
