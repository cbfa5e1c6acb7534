/*
 * Decodes the launch photos, builds templates for their count and hands both to
 * CollageRelativeLayout, then registers this activity as the listener of the canvas, every tool
 * bar and the sticker, text and doodle layers. The bottom tool row swaps a single visible bar
 * through showBar, which remembers it in currentBar. Selecting a cell puts the cell-operation bar
 * in that bar's place until onConfirm brings it back. Filter and adjust values live in a
 * FilterAdjustStore keyed by the selected cell's source bitmap hash code, and every slider or
 * filter change rebuilds that cell's filter group from the store.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.syneno.R;
import com.syneno.app.AppApplication;
import com.syneno.app.Base2Activity;
import com.syneno.bean.BitmapBean;
import com.syneno.bean.EmojiBean;
import com.syneno.db.bean.BackgroundItem;
import com.syneno.db.bean.FilterBean;
import com.syneno.function.adjust.AdjustmentPresets;
import com.syneno.function.adjust.FilterAdjustItem;
import com.syneno.function.adjust.FilterAdjustStore;
import com.syneno.function.camera.filter.GPUImageFilterTools;
import com.syneno.function.collage.CollageLayouts;
import com.syneno.function.collage.layout.AspectRatio;
import com.syneno.function.collage.layout.AspectRatioListener;
import com.syneno.function.collage.layout.Contour;
import com.syneno.function.collage.layout.Polygon;
import com.syneno.function.edit.TextSticker;
import com.syneno.function.edit.ui.DoodleBarView;
import com.syneno.function.edit.ui.EmojiBarView;
import com.syneno.function.edit.ui.MediaContainerView;
import com.syneno.function.edit.ui.StickerSettingTopView;
import com.syneno.function.edit.ui.StickerSettingView;
import com.syneno.function.edit.ui.TextBarView;
import com.syneno.function.gallery.ui.GalleryActivity;
import com.syneno.function.graffiti.GraffitoView;
import com.syneno.function.share.ui.ShareActivity;
import com.syneno.function.sticker.emoji.EmojiPanelController;
import com.syneno.function.sticker.emoji.Refreshable;
import com.syneno.function.sticker.emoji.ui.EmojiCallbacks;
import com.syneno.function.sticker.emoji.ui.EmojiPanelCallbacks;
import com.syneno.function.util.BitmapLoader;
import com.syneno.media.BitmapDecoder;
import com.syneno.ui.ItemClickHelper;
import com.syneno.ui.collage.CollageTagAdapter;
import com.syneno.ui.view.BackgroundBarView2;
import com.syneno.ui.view.BottomTabView;
import com.syneno.ui.view.HorizontalRecyclerView;
import com.syneno.ui.view.TextureVideoView;
import com.syneno.utils.CameraUtils;
import com.syneno.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The collage editor. It opens with the photos picked in the gallery or taken by the camera, and
 * its canvas (CollageRelativeLayout) lays them out in a template for their count. The bottom tools
 * open one bar each over the canvas; stickers, text and doodle are drawn over the collage on save.
 */
public class CollageActivity extends Base2Activity implements CollageActionListener, AspectRatioListener,
        FrameBarView.OnProgressListener, AdjustBarView.OnProgressListener, CollageFilterBarView2.OperationListener,
        CollageRelativeLayout.OnOperationListener, CollageRelativeLayout.OnBitmapExchangeListener,
        CollageChangeListener, BackgroundBarView2.Listener, TextureVideoView.MediaPlayerCallback,
        TextBarView.TextBarListener, DoodleBarView.DoodleListener,
        StickerSettingView.SettingChangeListener, EmojiPanelCallbacks.SimpleCallback {
    /**
     * Keys of the launch intent's extras, which the start methods write; onCreate reads the photo
     * list under EXTRA_IMAGES, and onActivityResult reads the replacement photo from a bundle
     * under the same key.
     */
    private static final String EXTRA_IMAGES = "images";
    private static final String EXTRA_TEMPLATE_ID = "template_id";
    private static final String EXTRA_TEMPLATE_DIR = "template_dir";
    private static final String EXTRA_TEMPLATE_BACKGROUND = "template_background";
    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_ENTRANCE = "entrance";
    private static final String EXTRA_FUN_TYPE = "fun_type";
    /**
     * Passed to BitmapDecoder.decode as both the width and the height bound, for the launch photos
     * and for any replacement photo alike.
     */
    private static final int MAX_PHOTO_SIZE = 1080;
    /**
     * Request code for the gallery's change-image screen; onActivityResult acts only on results
     * that carry it.
     */
    private static final int REQUEST_REPLACE = 1;

    private CollageRelativeLayout collageLayout;
    private MediaContainerView mediaContainer;
    private GraffitoView graffitoView;
    private StickerSettingTopView topView;
    private CollageTemplateBarView templateBar;
    private FrameBarView frameBar;
    private BackgroundBarView2 backgroundBar;
    private CollageFilterBarView2 filterBar;
    private AdjustBarView adjustBar;
    private View adjustLayout;
    private BottomTabView ratioBar;
    private BottomTabView cellBar;
    private EmojiBarView emojiBar;
    private TextBarView textBar;
    private DoodleBarView doodleBar;
    private StickerSettingView stickerSetting;
    /**
     * The bar the tool row last chose, starting as the template bar to match the tool row's
     * checked tab 0. A selected cell's operation bar hides it without replacing it, so onConfirm
     * can show it again.
     */
    private View currentBar;
    private EmojiPanelController emojiController;
    /**
     * Maps a cell's source bitmap hash code to its filter and adjust items. Every path shown calls
     * ensureKey for a key before it reads or writes that key.
     */
    private final FilterAdjustStore adjustStore = new FilterAdjustStore();
    /**
     * Eight adjust kinds, taken from the presets list by index 1 through 8. adjustItem is the kind
     * the slider currently edits and starts as the first of them.
     */
    private List<FilterAdjustItem> adjustItems;
    private FilterAdjustItem adjustItem;
    /**
     * filterItem is the store entry made by the last filter pick, and filterCell is the cell it
     * was picked for. onFilterApplied writes to that cell, and showBar and onSelect compare the
     * current cell against it.
     */
    private FilterAdjustItem filterItem;
    private CollageItem filterCell;
    /**
     * Last text colour chosen in the text bar, given to each new text sticker that onTextConfirmed
     * creates.
     */
    private int textColor;

    /**
     * The three start methods share intent() for the photos, source and function type, and each
     * adds its own extras on top.
     */
    public static void startFromImages(Context context, ArrayList<BitmapBean> images, int from, String entrance, int funType) {
        context.startActivity(intent(context, images, from, funType).putExtra(EXTRA_ENTRANCE, entrance));
    }

    public static void startFromTemplate(Context context, ArrayList<BitmapBean> images, String templateId, int from, String entrance, int funType) {
        context.startActivity(intent(context, images, from, funType).putExtra(EXTRA_TEMPLATE_ID, templateId)
                .putExtra(EXTRA_ENTRANCE, entrance));
    }

    public static void startFromBackground(Context context, ArrayList<BitmapBean> images, String templateDir, String background, int from, int funType) {
        context.startActivity(intent(context, images, from, funType).putExtra(EXTRA_TEMPLATE_DIR, templateDir)
                .putExtra(EXTRA_TEMPLATE_BACKGROUND, background));
    }

    private static Intent intent(Context context, ArrayList<BitmapBean> images, int from, int funType) {
        return new Intent(context, CollageActivity.class).putParcelableArrayListExtra(EXTRA_IMAGES, images)
                .putExtra(EXTRA_FROM, from).putExtra(EXTRA_FUN_TYPE, funType);
    }

    /**
     * The templates for count photos (type 1, the type the template bar draws): CollageLayouts'
     * rectangles with that many cells, or else a grid of ceil(sqrt(count)) columns whose last row
     * shares its width among the photos left.
     */
    static ArrayList<Contour> templatesFor(int count) {
        // Always returns at least one contour for a count of one or more, so templates.get(0) in
        // onCreate always exists. A count of zero would make the grid's column count zero and its
        // row count divide by it.
        ArrayList<Contour> templates = new ArrayList<>();
        for (CollageLayouts.Layout2 layout : CollageLayouts.layoutsFor(count)) {
            Contour contour = new Contour(1);
            for (RectF cell : layout.getRects()) {
                // Polygon.fromCoordinates gets 0 first and then the four corners as x, y pairs:
                // top-left, top-right, bottom-right, bottom-left.
                contour.addSegment(Polygon.fromCoordinates(0, cell.left, cell.top, cell.right, cell.top,
                        cell.right, cell.bottom, cell.left, cell.bottom));
            }
            templates.add(contour);
        }
        if (templates.isEmpty()) {
            Contour contour = new Contour(1);
            // Example for 5 photos: columns = ceil(sqrt 5) = 3 and rows = (5 + 2) / 3 = 2. Row 0
            // holds 3 cells, each a third wide. The last row holds 5 - 3 = 2, so photo 3 spans 0
            // to 0.5 and photo 4 spans 0.5 to 1, both from 0.5 down to 1.
            int columns = (int) Math.ceil(Math.sqrt(count));
            int rows = (count + columns - 1) / columns;
            for (int i = 0; i < count; i++) {
                int row = i / columns;
                int inRow = row == rows - 1 ? count - row * columns : columns;
                // The division is by inRow rather than by columns, so the cells of a shorter last
                // row share the full width between them.
                float left = (float) (i % columns) / inRow, right = (float) (i % columns + 1) / inRow;
                float top = (float) row / rows, bottom = (float) (row + 1) / rows;
                contour.addSegment(Polygon.fromCoordinates(0, left, top, right, top, right, bottom, left, bottom));
            }
            templates.add(contour);
        }
        return templates;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<BitmapBean> images = getIntent().getParcelableArrayListExtra(EXTRA_IMAGES);
        // A missing or empty list finishes the activity before any view is inflated, so the count
        // given to templatesFor is never zero.
        if (images == null || images.isEmpty()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_collage);
        collageLayout = findViewById(R.id.collage_layout);
        mediaContainer = findViewById(R.id.media_container);
        graffitoView = findViewById(R.id.graffito_view);
        topView = findViewById(R.id.sticker_top_view);
        // Photos are decoded in list order, so bitmaps.get(i) belongs to images.get(i) when both
        // lists go to the canvas side by side.
        List<Bitmap> bitmaps = new ArrayList<>();
        for (BitmapBean image : images) {
            bitmaps.add(BitmapDecoder.decode(image.path, MAX_PHOTO_SIZE, MAX_PHOTO_SIZE));
        }
        ArrayList<Contour> templates = templatesFor(images.size());
        collageLayout.setTemplet(templates.get(0));
        collageLayout.setSourceBitmaps(bitmaps);
        collageLayout.setSourceBitmapBeans(images);
        collageLayout.setOnOperationListener(this);
        collageLayout.setOnBitmapExchangeListener(this);
        collageLayout.setMediaPlayerCallback(this);
        // The sticker layer's bounds follow the canvas's on-screen content rect on every layout
        // pass, for example after a ratio change resizes the canvas.
        collageLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mediaContainer.setBoundRect(collageLayout.getContentRectOfScreen());
            }
        });
        ((CollageCoverView) findViewById(R.id.collage_cover)).setListener(this);

        templateBar = findViewById(R.id.template_bar);
        // The template bar gets the canvas's starting ratio here, and onRatioSelected keeps it in
        // step afterwards.
        templateBar.setTemplates(templates, collageLayout.getRatio(), this);
        ratioBar = findViewById(R.id.ratio_bar);
        // One tab per entry of AspectRatio.ALL, in the same order, so a tab position indexes ALL
        // directly in the listener.
        ArrayList<BottomTabView.TabItem> ratios = new ArrayList<>();
        for (AspectRatio ratio : AspectRatio.ALL) {
            ratios.add(new BottomTabView.TabItem(ratio.getIconRes()));
        }
        ratioBar.setItemLayoutId(R.layout.item_bottom_tab);
        ratioBar.setData(ratios);
        ratioBar.setOnItemClickListener(new BottomTabView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, BottomTabView.TabItem tabItem) {
                onRatioSelected(AspectRatio.ALL[position]);
            }
        });
        frameBar = findViewById(R.id.frame_bar);
        // The frame bar starts at the canvas's current spacing and rounding. Its live progress
        // sets the rounding (onProgressChanged) and its committed progress sets the spacing
        // (onProgressCommitted).
        frameBar.setProgressValues(collageLayout.getDistanceProgress(), collageLayout.getRoundProgress());
        frameBar.setOnProgressListener(this);
        backgroundBar = findViewById(R.id.background_bar);
        // Background picks come back through onBackgroundChanged, which passes the item to the
        // canvas.
        backgroundBar.setOnClickListener(this);
        filterBar = findViewById(R.id.filter_bar);
        filterBar.setCollageFilterBarOperationListener(this);
        adjustLayout = findViewById(R.id.collage_adjust_layout);
        adjustBar = findViewById(R.id.adjust_bar);
        adjustBar.setOnProgressListener(this);
        // Must run after adjustBar is assigned, because it sets the bar's range for the first
        // adjust kind. initCellBar likewise needs cellBar assigned.
        initAdjustList();
        cellBar = findViewById(R.id.cell_bar);
        initCellBar();

        emojiBar = findViewById(R.id.emoji_bar);
        // Only the emoji pick acts: the chosen emoji becomes a sticker in the media container. The
        // other callbacks are left empty.
        emojiBar.setStickerViewListener(new EmojiCallbacks.Listener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEmojiSelected(EmojiBean bean) {
                mediaContainer.addEmoji(bean);
            }

            @Override
            public void onRefresh() {
            }

            @Override
            public void onFinish() {
            }
        });
        textBar = findViewById(R.id.text_bar);
        textBar.reset();
        textBar.setTextBarListener(this);
        doodleBar = findViewById(R.id.doodle_bar);
        // The doodle bar is bound to the graffito view before setupViews, and it reports back
        // through DoodleListener.
        doodleBar.setGraffitoView(graffitoView);
        doodleBar.setupViews();
        doodleBar.setDoodleBarViewListener(this);
        stickerSetting = findViewById(R.id.sticker_setting);
        stickerSetting.setStickerSettingListener(this);
        // The media container gives stickers a setting handle and reports sticker edits to this
        // activity, which opens or closes stickerSetting in onComplete and onSettingChanged.
        mediaContainer.setHaveSetting(true);
        mediaContainer.setStickerEditListener(this);

        // initTools checks tab 0, which is the template bar, so currentBar must start as
        // templateBar for the first switch in showBar to hide the right view.
        initTools();
        currentBar = templateBar;
        findViewById(R.id.collage_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.collage_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the canvas for the cells' captured pictures first and queues save on the
                // view's message queue, so the save runs only after this click handling has
                // returned.
                collageLayout.getSelectedChildValue(false);
                collageLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        save();
                    }
                });
            }
        });
    }

    private void initTools() {
        // bars and icons are parallel arrays: tab i shows bars[i]. The adjust tool shows
        // adjustLayout, the list together with its slider, rather than adjustBar alone.
        final View[] bars = {templateBar, ratioBar, frameBar, backgroundBar, filterBar, adjustLayout, emojiBar, textBar, doodleBar};
        int[] icons = {R.drawable.collage_tool_template, R.drawable.collage_tool_ratio, R.drawable.gird_icon_frame,
                R.drawable.gird_icon_background, R.drawable.collage_tool_filter, R.drawable.collage_tool_adjust,
                R.drawable.gird_icon_emoji, R.drawable.gird_icon_fonts, R.drawable.gird_icon_pen};
        ArrayList<BottomTabView.TabItem> tools = new ArrayList<>();
        for (int icon : icons) {
            tools.add(new BottomTabView.TabItem(icon));
        }
        BottomTabView toolBar = findViewById(R.id.collage_tools);
        toolBar.setItemLayoutId(R.layout.item_bottom_tab);
        toolBar.setData(tools);
        toolBar.setChecked(0);
        toolBar.setOnItemClickListener(new BottomTabView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, BottomTabView.TabItem tabItem) {
                showBar(bars[position]);
            }
        });
    }

    /**
     * Shows one tool's bar in place of the current one. The doodle layer takes touches only while
     * its bar is up; text opens its input overlay at once. Leaving filter or adjust for another
     * tool captures every cell's filtered picture into its bitmap, which the save renders. A
     * cell's new GL view takes the cell's stored filters, and the adjust slider shows the cell's
     * value of its kind.
     */
    private void showBar(View bar) {
        // Both leave-checks read currentBar before it is reassigned below, so they see the bar
        // being left.
        if (currentBar == doodleBar && bar != doodleBar) {
            doodleBar.hideTopView();
            graffitoView.setEnabled(false);
        }
        // Moving between filter and adjust skips the capture, so the cell's filtered view stays
        // live. The capture happens only when leaving both for another tool.
        if ((currentBar == filterBar || currentBar == adjustLayout) && bar != filterBar && bar != adjustLayout) {
            collageLayout.getSelectedChildValue(false);
        }
        // stickerSetting and cellBar close on any tool switch, so a selected cell's operations or
        // an open sticker setting never stay up under a new bar.
        currentBar.setVisibility(View.GONE);
        stickerSetting.setVisibility(View.GONE);
        cellBar.setVisibility(View.GONE);
        currentBar = bar;
        if (bar == emojiBar) {
            // The emoji controller is built on the first visit only and reused afterwards.
            // onDestroy releases it only if it was built.
            if (emojiController == null) {
                emojiController = new EmojiPanelController(this);
                emojiController.setListener(new Refreshable() {
                    @Override
                    public void refresh() {
                        emojiBar.hideLoading();
                    }
                });
                emojiBar.setManager(emojiController);
            }
            emojiBar.show();
        } else if (bar == filterBar) {
            collageLayout.getSelectedChildValue(true);
            // The selected cell's stored group decides the filter the canvas shows. The picked
            // filter is passed separately only when this cell is the one it was picked for;
            // otherwise null goes in its place.
            int key = collageLayout.getCurrentOriginBitmapHashCode();
            adjustStore.ensureKey(key);
            // The bar's open panel moves the cell's pick, last in the group, as onFilterClicked has it.
            filterBar.filter = GPUImageFilterTools.buildFilter(adjustStore.getItems(key, null),
                    collageLayout.getCurrentOperationView() == filterCell ? filterItem : null);
            collageLayout.setFilter(filterBar.filter);
            filterBar.setBarVisibility(View.VISIBLE, collageLayout.getCurrentOriginBitmap());
        } else if (bar == adjustLayout) {
            collageLayout.getSelectedChildValue(true);
            // The slider opens at this cell's stored value for the current adjust kind, which
            // getItem supplies from the store.
            adjustBar.setDefaultProgress(adjustStore.getItem(collageLayout.getCurrentOriginBitmapHashCode(), adjustItem).getValue());
            bar.setVisibility(View.VISIBLE);
        } else if (bar == doodleBar) {
            graffitoView.setVisibility(View.VISIBLE);
            // The doodle layer is sized to the canvas's on-screen rect and gets a render of the
            // collage without video as its background. Leaving the doodle tool turns off its touch
            // input.
            graffitoView.setBoundRect(collageLayout.getContentRectOfScreen());
            doodleBar.setGraffitiBitmap(collageLayout.renderCollageNoVideo(true));
            doodleBar.setTopView(topView);
            bar.setVisibility(View.VISIBLE);
        } else if (bar == textBar) {
            bar.setVisibility(View.VISIBLE);
            textBar.show(null);
        } else {
            bar.setVisibility(View.VISIBLE);
        }
    }

    private void initAdjustList() {
        // subList returns a view of presets 1 through 8 (the upper bound 9 is exclusive), and the
        // first of them becomes the starting kind.
        adjustItems = AdjustmentPresets.instance.getPositiveAdjustments().subList(1, 9);
        adjustItem = adjustItems.get(0);
        // setRange gets the minimum and the span. A kind running from -50 to 50, for example,
        // gives a start of -50 and a length of 100.
        adjustBar.setRange(adjustItem.getMinValue(), adjustItem.getMaxValue() - adjustItem.getMinValue());
        HorizontalRecyclerView list = findViewById(R.id.adjust_list);
        CollageTagAdapter adapter = new CollageTagAdapter(this);
        adapter.setItems(adjustItems);
        list.setAdapter(adapter);
        ItemClickHelper clickHelper = new ItemClickHelper(list, adapter);
        clickHelper.setOnItemClickListener(new ItemClickHelper.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // Picking a kind only retargets the slider: it sets the new range and shows this
                // cell's stored value for that kind. Nothing is applied until the slider moves and
                // onProgress runs.
                adjustItem = adjustItems.get(position);
                adjustBar.setRange(adjustItem.getMinValue(), adjustItem.getMaxValue() - adjustItem.getMinValue());
                adjustBar.setDefaultProgress(adjustStore.getItem(collageLayout.getCurrentOriginBitmapHashCode(), adjustItem).getValue());
            }
        });
        adapter.setItemListener(clickHelper);
    }

    private void initCellBar() {
        int[] icons = {R.drawable.collage_cell_swap, R.drawable.gird_icon_photo, R.drawable.collage_cell_rotate,
                R.drawable.collage_cell_flip, R.drawable.gird_icon_back};
        ArrayList<BottomTabView.TabItem> operations = new ArrayList<>();
        for (int icon : icons) {
            operations.add(new BottomTabView.TabItem(icon));
        }
        cellBar.setItemLayoutId(R.layout.item_bottom_tab);
        cellBar.setData(operations);
        cellBar.setOnItemClickListener(new BottomTabView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, BottomTabView.TabItem tabItem) {
                // Every operation acts on the canvas's current cell, so with no cell selected a
                // tap does nothing.
                CollageItem cell = collageLayout.getCurrentOperationView();
                if (cell == null) {
                    return;
                }
                // By position: 0 enters the canvas's select mode, 1 opens the gallery for a
                // replacement photo (answered in onActivityResult), 2 calls setTemplateIndex(90)
                // and 3 calls flip(true). Positions 2 and 3 act only on a CollagePathView cell.
                if (position == 0) {
                    collageLayout.enterSelectMode();
                } else if (position == 1) {
                    GalleryActivity.startChangeImage(CollageActivity.this, REQUEST_REPLACE);
                } else if (position == 2 && cell instanceof CollagePathView) {
                    ((CollagePathView) cell).setTemplateIndex(90);
                } else if (position == 3 && cell instanceof CollagePathView) {
                    ((CollagePathView) cell).flip(true);
                } else if (position == 4) {
                    // Sets the cell's bitmap 0 again, with null as the second bitmap and false as
                    // the flag.
                    cell.setBitmaps(cell.getBitmapById(0), null, false);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on an OK result of the replace request whose intent carries a bundle under
        // EXTRA_IMAGES. A cancel, another request code or a missing bundle leaves the canvas
        // unchanged.
        if (requestCode == REQUEST_REPLACE && resultCode == RESULT_OK && data != null && data.getBundleExtra(EXTRA_IMAGES) != null) {
            BitmapBean bean = data.getBundleExtra(EXTRA_IMAGES).getParcelable(EXTRA_IMAGES);
            // The replacement is decoded with the same size bound as the launch photos and passed
            // to the canvas together with its bean.
            collageLayout.replaceBitmap(BitmapDecoder.decode(bean.path, MAX_PHOTO_SIZE, MAX_PHOTO_SIZE), bean);
        }
    }

    /**
     * Renders the collage at its output size, draws the doodle and the stickers over it, writes it
     * to the photo folder (which scans it into MediaStore) and opens the share screen with it.
     * Save posts it behind every cell's capture of its filtered picture.
     */
    void save() {
        // The render is copied to a mutable ARGB_8888 bitmap because a Canvas can draw only onto a
        // mutable bitmap.
        Bitmap collage = collageLayout.renderCollageNoVideo(true).copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(collage);
        // The doodle layer is drawn only when it has at least one step, stretched to cover the
        // whole output bitmap.
        if (graffitoView.getStepCount() > 0) {
            canvas.drawBitmap(graffitoView.getBitmap(), null, new Rect(0, 0, collage.getWidth(), collage.getHeight()), null);
        }
        mediaContainer.clearSelection();
        // The scale maps on-screen sticker positions onto output pixels. An output 1080 pixels
        // wide over a bound rect 540 wide gives 2, so each sticker is drawn at twice its on-screen
        // size and offset.
        mediaContainer.drawBeansPreview(canvas, collage.getWidth() / mediaContainer.getBoundRect().width(), 0);
        // The file name is the app prefix, then the formatted current time, then .jpg. The same
        // directory and name build the share URI below.
        String name = FileUtils.FILE_PREFIX + BitmapLoader.formatName(System.currentTimeMillis()) + ".jpg";
        // The cache and the share screen are reached only if the write succeeds; a failed write
        // leaves the user on this screen.
        if (BitmapLoader.saveBitmap(this, collage, CameraUtils.getPhotoDir(), name, null)) {
            AppApplication.getInstance().setCachedBitmap(collage);
            Uri uri = Uri.fromFile(new File(CameraUtils.getPhotoDir(), name));
            ShareActivity.launch(this, uri, 1, null, uri.toString() + System.currentTimeMillis());
        }
    }

    /**
     * Back closes the filter bar's intensity panel first, back to its list.
     */
    @Override
    public void onBackPressed() {
        // collapseList returns true when it closed the panel, and then the back press ends here
        // instead of leaving the activity.
        if (filterBar.getVisibility() == View.VISIBLE && filterBar.collapseList()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // emojiController is null unless the emoji bar was opened at least once.
        if (emojiController != null) {
            emojiController.release();
        }
    }

    @Override
    public void onShapeSelected(Contour contour) {
        collageLayout.setTemplet(contour);
    }

    @Override
    public void onRatioSelected(AspectRatio aspectRatio) {
        // Custom (ratio 0) keeps the current layout, as the crop layout keeps its rect.
        if (aspectRatio.getRatio() == 0) {
            return;
        }
        // The canvas, the template thumbnails and the sticker bounds all switch to the new ratio.
        // The sticker bounds are also set at once here, besides the update from the layout
        // listener.
        collageLayout.setRatio(aspectRatio);
        templateBar.setRatio(aspectRatio);
        mediaContainer.setBoundRect(collageLayout.getContentRectOfScreen());
    }

    @Override
    public void onRatioChanged(AspectRatio aspectRatio) {
        // Ratio changes reported by the canvas take the same path as a tap in the ratio bar, so
        // custom (ratio 0) is ignored here too.
        onRatioSelected(aspectRatio);
    }

    /**
     * The frame bar reports two values: live progress sets the corner rounding, and committed
     * progress sets the cell spacing.
     */
    @Override
    public void onProgressChanged(int progress) {
        collageLayout.setRoundProgress(progress);
    }

    @Override
    public void onProgressCommitted(int progress) {
        collageLayout.setDistanceProgress(progress);
    }

    @Override
    public void onProgress(int progress) {
        // Makes sure the selected cell is ready to take filters before the store is read for its
        // bitmap's key.
        collageLayout.getSelectedChildValue(true);
        int key = collageLayout.getCurrentOriginBitmapHashCode();
        adjustStore.ensureKey(key);
        FilterAdjustItem item = adjustStore.getItem(key, adjustItem);
        // The group is copied before setValue changes the store, so applyFilters gets the list as
        // getItems returned it, with item marked as the one the slider moves. setFilterValue then
        // passes the slider's value to the canvas.
        List<FilterAdjustItem> items = new ArrayList<>(adjustStore.getItems(key, item));
        adjustStore.setValue(key, progress, item);
        collageLayout.applyFilters(items, item);
        collageLayout.setFilterValue(progress);
    }

    @Override
    public void onFilterClicked(AdapterView<?> parent, View view, int position, long id, FilterBean item) {
        // A filter pick is stored for this cell at value 100 and remembered with the cell, so the
        // bar's intensity slider and onFilterApplied later reach that same entry and cell.
        collageLayout.getSelectedChildValue(true);
        int key = collageLayout.getCurrentOriginBitmapHashCode();
        adjustStore.ensureKey(key);
        filterItem = adjustStore.setFilter(key, item, 100);
        filterCell = collageLayout.getCurrentOperationView();
        List<FilterAdjustItem> items = new ArrayList<>(adjustStore.getItems(key, null));
        // The bar's intensity slider adjusts the filter picked in it, which goes last in the group.
        filterBar.filter = GPUImageFilterTools.buildFilter(items, filterItem);
        collageLayout.setFilter(filterBar.filter);
    }

    @Override
    public void onFilterApplied(GPUImageFilter filter) {
        // The intensity stays with the cell's filter, which a later adjust rebuilds at that value.
        filterItem.setValue(filterBar.getCurrentProgress());
        // The filter goes to filterCell, the cell of the last pick, not to whichever cell is
        // selected at the time the panel confirms.
        filterCell.setFilter(filter);
    }

    @Override
    public void onFilterNameChanged(String name) {
    }

    @Override
    public void onCoverClicked() {
    }

    /**
     * State 4 is a cell selected for editing: its operations show in place of the current bar.
     */
    @Override
    public void onTouchStateChanged(int state) {
        // Every other state is ignored here.
        if (state == 4) {
            onSelect(collageLayout.getCurrentOperationView());
        }
    }

    @Override
    public void onSelectionChanged(boolean hasSelected) {
    }

    @Override
    public void onExchange(int srcIndex, int destIndex) {
    }

    @Override
    public void onToggled(boolean live) {
    }

    @Override
    public void onBackgroundChanged(BackgroundItem item) {
        collageLayout.setBackgroundBean(item);
    }

    @Override
    public void onPhotoClicked() {
    }

    @Override
    public void onCategoryClicked() {
    }

    @Override
    public void onPrepared(MediaPlayer player, int index) {
    }

    @Override
    public void onCompletion(MediaPlayer player, int index) {
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int index, int percent) {
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer player, int index, int width, int height) {
    }

    @Override
    public boolean onError(MediaPlayer player, int index, int what, int extra) {
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer player, int index, int what, int extra) {
        return false;
    }

    @Override
    public void onTextStyleChanged(int textColor, int textBackgroundColor, int colorIndex, int style) {
        // Stored so that a new text sticker made in onTextConfirmed takes the chosen colour.
        this.textColor = textColor;
        mediaContainer.setTextLayout(textColor, textBackgroundColor, colorIndex, style);
    }

    @Override
    public void onFontChanged(Typeface font, String fontPkg) {
        mediaContainer.setTypeface(font, fontPkg);
    }

    /**
     * The text goes into the selected text sticker, or into a new one in the collage's centre.
     */
    @Override
    public void onTextConfirmed(String text) {
        if (mediaContainer.getCurrentBean() instanceof TextSticker) {
            mediaContainer.setTextContent(text);
        } else {
            RectF bounds = mediaContainer.getBoundRect();
            // The new sticker is centred in the sticker layer's bound rect, which matches the
            // canvas's content rect.
            mediaContainer.addTextBean(new TextSticker(text, bounds.centerX(), bounds.centerY(), textColor));
        }
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onOriginPressed(boolean visible) {
    }

    @Override
    public void onSettingChanged() {
        // Any setting change closes the sticker settings panel.
        stickerSetting.setVisibility(View.GONE);
    }

    /**
     * The selected emoji sticker's setting handle opens the sticker settings.
     */
    @Override
    public void onComplete() {
        stickerSetting.setTopView(topView);
        stickerSetting.setEditStickerView(mediaContainer);
        stickerSetting.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSelect(CollageItem item) {
        // The filter bar holds the last filtered cell's pick and panel: another cell starts from
        // the list, so no slider there moves that cell's filter. The cells left keep their looks.
        collageLayout.getSelectedChildValue(false);
        if (item != filterCell) {
            filterBar.collapseList();
            filterBar.restoreSelection();
        }
        // The current bar is only hidden; currentBar still points at it, so onConfirm can show it
        // again.
        currentBar.setVisibility(View.GONE);
        cellBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMove(CollageItem item, float offsetX, float offsetY) {
    }

    @Override
    public void onTransform(CollageItem item, float offsetX, float offsetY, float scale, float rotation) {
    }

    @Override
    public void onTranslate(float offsetX, float offsetY) {
    }

    @Override
    public void onFlip() {
    }

    @Override
    public void onImagesChanged(ArrayList<Bitmap> images) {
    }

    @Override
    public void onConfirm() {
        // Closes the cell operations and shows again the tool bar that onSelect hid.
        cellBar.setVisibility(View.GONE);
        currentBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onDone() {
    }

    @Override
    public void onUndo() {
    }
}
