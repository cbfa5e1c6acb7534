/*
 * A bottom bar for the doodle editor that drives a GraffitoView through three tabs: a brush picker
 * of emoji stamps and color swatches, a brush-size slider, and an eraser-size slider.
 * setGraffitoView, and usually setTopView, must be called before setupViews. setupViews builds the
 * tabs, fills the brush group, hooks the canvas stroke listener and selects the brush tab. The
 * chosen tab, the checked brush button and the slider write brush type, color and widths into the
 * canvas. The top view's undo and reset buttons act on the canvas steps, and the step buttons are
 * refreshed from its step count after each change.
 */
package com.syneno.function.edit.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.android.absbase.AppContext;
import com.android.absbase.utils.ScreenUtils;
import com.syneno.R;
import com.syneno.function.collage.ui.CollageSeekBar;
import com.syneno.function.emoji.EmojiManager;
import com.syneno.function.graffiti.GraffitoView;
import com.syneno.ui.view.AnimatedRadioGroup;
import com.syneno.ui.view.BottomTabView;
import com.syneno.ui.view.CustomNumSeekBar;
import com.syneno.ui.view.CustomNumSeekBarListener;
import com.syneno.ui.view.CustomRadioButton;
import com.syneno.ui.view.IndicativeHorizontalScrollView;

import java.util.ArrayList;

public class DoodleBarView extends LinearLayout implements View.OnClickListener, StickerSettingTopView.TopTabListener {

    /**
     * Converts slider units to pixels as a quarter of one dp. E.g. where 1dp is 3px it is 0.75, so
     * the default size 50 gives a 37.5px stroke.
     */
    public static final float unitScale = ScreenUtils.dpToPx(AppContext.getContext(), 1.0F) * 0.25f;

    public interface DoodleListener {
        void onOriginPressed(boolean visible);
    }

    private BottomTabView tabLayout;
    private ArrayList<BottomTabView.TabItem> tabs;
    private BottomTabView.TabItem brushTab;
    private BottomTabView.TabItem sizeTab;
    private BottomTabView.TabItem eraserTab;
    private LinearLayout seekBarLayout;
    private CollageSeekBar seekBar;
    private AnimatedRadioGroup brushesGroup;
    private IndicativeHorizontalScrollView brushesScrollView;

    /**
     * 2 for color brushes and 0 after an emoji stamp is picked; it is put back on the canvas when
     * leaving the eraser.
     */
    private int brushType = 2;
    /**
     * Slider values that resetState restores for brush and eraser.
     */
    private static int defaultBrushSize = 50;
    private static int defaultEraserSize = 50;
    /** 记录当前的粗细大小 */
    private int brushSize;
    private int eraserSize;
    private boolean hasMosaic = true;
    /**
     * Tag of the last checked brush button; onTabSelected uses it as a child index into
     * brushesGroup.
     */
    private int selectedBrushIndex;

    private Animation animationIn;
    private Animation animationOut;

    private DoodleListener listener;
    private GraffitoView graffitoView;

    /** 是否保存状态 */
    private boolean saveStatus = false;
    private StickerSettingTopView topView;
    /**
     * Color type of the last color button chosen; it is handed to clearSteps on reset.
     */
    private int mosaicType;
    /**
     * Only the first bitmap goes through replaceSourceBitmap; later ones use setSourceBitmap.
     */
    private boolean firstDraw = true;

    public DoodleBarView(Context context) {
        super(context);
    }

    public DoodleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoodleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSaveStatus(boolean saveStatus) {
        this.saveStatus = saveStatus;
    }

    public void setHasMosaic(boolean hasMosaic) {
        this.hasMosaic = hasMosaic;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Requires graffitoView to be set, since it is used directly here; a null topView is tolerated
     * because updateStepButtons checks for it.
     */
    public void setupViews() {
        tabLayout = (BottomTabView) findViewById(R.id.tab_layout);
        tabLayout.setItemLayoutId(R.layout.item_bottom_tab);
        tabLayout.setImageViewHighlight(true);
        tabLayout.setDividerVisibility(View.VISIBLE);
        tabLayout.setOnItemClickListener(new BottomTabView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, BottomTabView.TabItem item) {
                onTabSelected(item);
            }
        });

        tabs = new ArrayList<BottomTabView.TabItem>();
        brushTab = new BottomTabView.TabItem();
        brushTab.setIconResId(R.drawable.gird_icon_pen);
        // The "tabid" extras 1, 2 and 3 are what onTabSelected and the slider listener switch on.
        brushTab.putExtra("tabid", 1);
        tabs.add(brushTab);

        sizeTab = new BottomTabView.TabItem();
        sizeTab.setIconResId(R.drawable.gird_icon_pen_size);
        sizeTab.putExtra("tabid", 2);
        tabs.add(sizeTab);

        eraserTab = new BottomTabView.TabItem();
        eraserTab.setIconResId(R.drawable.gird_icon_eraser);
        eraserTab.putExtra("tabid", 3);
        tabs.add(eraserTab);

        tabLayout.setData(tabs);

        initBrushes();

        resetContentPadding();
        graffitoView.setEnabled(true);
        graffitoView.setOnDrawGraffitoListener(new GraffitoView.OnDrawGraffitoListener() {
            @Override
            public void onTouchDown() {
                setEraserPopupView(View.GONE);
                setBrushesPopupView(View.GONE);
            }

            @Override
            public void onStrokeStart(View v, float strokeX, float strokeY) {
            }

            @Override
            public void onStrokeEnd(View v, float strokeX, float strokeY) {
                // After each stroke, the listener hears true while any step exists and false when
                // none do.
                if (!graffitoView.hasNoSteps()) {
                    if (listener != null) {
                        listener.onOriginPressed(true);
                    }
                } else {
                    if (listener != null) {
                        listener.onOriginPressed(false);
                    }
                }
                updateStepButtons();
            }
        });

        graffitoView.setBrushType(brushType);

        // Restores default sizes and the first brush, checks the first tab, and applies the brush
        // tab to the canvas by calling onTabSelected directly.
        resetState();
    }

    private void resetState() {
        brushSize = defaultBrushSize;
        eraserSize = defaultEraserSize;
        selectedBrushIndex = 0;
        tabLayout.setChecked(0);
        onTabSelected(brushTab);
    }

    private void updateStepButtons() {
        if (graffitoView == null || topView == null) {
            return;
        }
        // The origin button is hidden here each time. The one-step button needs at least one step
        // and the two-step button more than one; e.g. 0 hides both, 1 shows only the first, 3
        // shows both.
        topView.setOriginVisibility(false);
        int stepCount = graffitoView.getStepCount();
        if (stepCount == 1) {
            topView.setOneStepBtnShow(true);
            topView.setTwoStepBtnShow(false);
        } else if (stepCount > 1) {
            topView.setOneStepBtnShow(true);
            topView.setTwoStepBtnShow(true);
        } else {
            topView.setOneStepBtnShow(false);
            topView.setTwoStepBtnShow(false);
        }
    }

    private int currentTab;

    private void onTabSelected(BottomTabView.TabItem item) {
        if (item.getExtras() != null) {
            // The cast unboxes the extra, so a tab without "tabid" would throw; all three tabs
            // built in setupViews have one.
            int tabId = (Integer) item.getExtras().get("tabid");
            currentTab = tabId;
            if (tabId == 1) {
                brushesScrollView.setVisibility(View.VISIBLE);
                seekBarLayout.setVisibility(View.GONE);
                CustomRadioButton child = (CustomRadioButton) brushesGroup
                        .getChildAt(selectedBrushIndex);
                child.setChecked(true);
                boolean needRefreshColor = false;
                // 268435457 is the eraser brush type
                if (graffitoView.getBrushType() == 268435457) {
                    graffitoView.setBrushType(brushType);
                    needRefreshColor = true;
                }

                // Leaving the eraser restores the last drawing brush type; when the color type is
                // 1, the current brush color is set again after that switch.
                if (needRefreshColor && graffitoView.getColorType() == 1) {
                    graffitoView.setBrushColor(graffitoView.getBrushColor());
                }

                graffitoView.setHasPopView(true);
                // Width is slider units times unitScale; e.g. brushSize 50 at 0.75 gives 37.5px.
                graffitoView.setBrushWidth(brushSize * unitScale);
            } else if (tabId == 2) {
                brushesScrollView.setVisibility(View.GONE);
                seekBarLayout.setVisibility(View.VISIBLE);
                // The slider shows the brush size, and because currentTab is 2 its changes go to
                // brushSize.
                seekBar.setProgress(brushSize);
                boolean needRefreshColor = false;
                if (graffitoView.getBrushType() == 268435457) {
                    graffitoView.setBrushType(brushType);
                    needRefreshColor = true;
                }

                if (needRefreshColor && graffitoView.getColorType() == 1) {
                    graffitoView.setBrushColor(graffitoView.getBrushColor());
                }
                graffitoView.setHasPopView(true);
            } else if (tabId == 3) {
                brushesScrollView.setVisibility(View.GONE);
                seekBarLayout.setVisibility(View.VISIBLE);
                seekBar.setProgress(eraserSize);
                // The eraser type is set only when the canvas is not already in it; its width
                // comes from eraserSize the same way as the brush width.
                if (graffitoView.getBrushType() != 268435457) {
                    graffitoView.setBrushType(268435457);
                }
                graffitoView.setHasPopView(true);
                graffitoView.setEraserWidth(eraserSize * unitScale);
            }
        }
    }

    /**
     * Makes the top view visible with its origin button hidden, and registers this bar for its
     * undo and reset callbacks.
     */
    public void setTopView(StickerSettingTopView topView) {
        this.topView = topView;
        this.topView.setVisibility(View.VISIBLE);
        this.topView.setOriginVisibility(false);
        this.topView.setStickerTopTabListener(this);
    }

    public void setGraffitoView(GraffitoView graffitoView) {
        this.graffitoView = graffitoView;
    }

    public View getBrushesPopupView() {
        return null;
    }

    public View getEraserPopupView() {
        return null;
    }

    public int getMosaicType() {
        return mosaicType;
    }

    /**
     * init Brushes, include origin pen colors and emojis
     */
    private void initBrushes() {
        brushesScrollView = (IndicativeHorizontalScrollView) findViewById(R.id.brushes_scrollview);
        brushesGroup = (AnimatedRadioGroup) findViewById(R.id.brushes_grop);
        String[] emojis = getResources().getStringArray(R.array.doodle_emojis);
        // Each brush button is 30dp square with a 20dp left margin; the last one also gets a right
        // margin below.
        int brushesPopSize = ScreenUtils.dpToPx(30.0F);
        int brushesPopSpacing = ScreenUtils.dpToPx(20.0F);
        int index = 0;
        // Emojis whose bitmap cannot be made are skipped without using a tag, so the tags stay
        // consecutive across emoji and color buttons.
        for (String emoji : emojis) {
            CustomRadioButton tb = new CustomRadioButton(getContext());
            tb.setColorCircle(false);
            tb.setBackground(null);
            Bitmap bitmap = EmojiManager.getEmojiBitmap(emoji);
            if (bitmap != null) {
                tb.setColorImage(bitmap);
                // Color type 0 marks the button as a stamp, which sends the check listener down
                // the custom-resource path.
                tb.setColorType(0);
                tb.setTag(index);
                RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(brushesPopSize,
                        brushesPopSize);
                lp.leftMargin = brushesPopSpacing;
                brushesGroup.addView(tb, lp);
                index++;
            }
        }

        int[] colors = getResources().getIntArray(R.array.colors);
        for (int color : colors) {
            CustomRadioButton tb = new CustomRadioButton(getContext());
            tb.setColorValue(color);
            tb.setBackground(null);
            tb.setTag(index);
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(brushesPopSize, brushesPopSize);
            lp.leftMargin = brushesPopSpacing;
            brushesGroup.addView(tb, lp);
            index++;
        }
        // Gives the row equal spacing at both ends; this needs at least one button in the group.
        RadioGroup.LayoutParams lp = (RadioGroup.LayoutParams) ((CustomRadioButton) brushesGroup
                .getChildAt(brushesGroup.getChildCount() - 1)).getLayoutParams();
        lp.rightMargin = brushesPopSpacing;

        brushesGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                CustomRadioButton checkBox = (CustomRadioButton) group.findViewById(checkedId);
                int color = checkBox.getColor();
                int type = checkBox.getType();
                int image = checkBox.getImage();
                selectedBrushIndex = (Integer) checkBox.getTag();
                // Type 0 means a stamp: brushType becomes 0 and the canvas gets the button's
                // bitmap when image is -1, or its image id otherwise. Any other type is a color
                // brush: type 2, the button's color type and color, with that type kept as
                // mosaicType.
                if (type == 0) {
                    brushType = 0;
                    if (image == -1) {
                        graffitoView.setCustomResource(checkBox.getBitmap());
                    } else {
                        graffitoView.setCustomResource(image);
                    }

                } else {
                    brushType = 2;
                    graffitoView.setBrushType(brushType);
                    graffitoView.setColorType(type);
                    graffitoView.setBrushColor(color);
                    mosaicType = type;
                }
            }
        });

        seekBarLayout = (LinearLayout) findViewById(R.id.seekbar_layout);
        seekBar = (CollageSeekBar) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new CustomNumSeekBarListener() {
            @Override
            public void onProgressChanged(CustomNumSeekBar seekBar, int progress, boolean fromUser) {
                // Changes are routed by currentTab; on the brush tab (1) the slider is hidden and
                // changes are ignored.
                if (currentTab == 2) {
                    brushSize = progress;
                    graffitoView.setBrushWidthAndSchematic(brushSize * unitScale, true);
                } else if (currentTab == 3) {
                    eraserSize = progress;
                    graffitoView.setEraserWidthAndSchematic(eraserSize * unitScale, true);
                }
            }

            @Override
            public void onStartTracking(CustomNumSeekBar seekBar) {
            }

            @Override
            public void onStopTracking(CustomNumSeekBar seekBar) {
            }
        });
    }

    private void resetContentPadding() {
        graffitoView.setContentPadding(0.0F);
    }

    private Animation getAnimationIn() {
        if (animationIn == null) {
            animationIn = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_in);
        } else {
            animationIn.reset();
        }
        return animationIn;
    }

    private Animation getAnimationOut() {
        if (animationOut == null) {
            animationOut = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_out);
        } else {
            animationOut.reset();
        }
        return animationOut;
    }

    private void releaseGraffitoView() {
        graffitoView = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detaching, the canvas reference is gone, so setGraffitoView must be called again
        // before reuse.
        releaseGraffitoView();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Showing the bar refreshes the step buttons so they match steps made on the canvas while
        // it was hidden.
        if (visibility == View.VISIBLE) {
            updateStepButtons();
        }
    }

    public void setGraffitiBitmap(Bitmap bitmap) {
        // A missing canvas or bitmap is ignored. Otherwise the canvas is re-enabled after the
        // source is set.
        if (graffitoView == null || bitmap == null) {
            return;
        }

        if (firstDraw) {
            graffitoView.replaceSourceBitmap(bitmap, true);
            firstDraw = false;
        } else {
            graffitoView.setSourceBitmap(bitmap);
        }
        graffitoView.setEnabled(true);
    }

    public void setDoodleBarViewListener(DoodleListener bvl) {
        listener = bvl;
    }

    @Override
    public void onOriginPressed(boolean visible) {
    }

    @Override
    public void onUndoClick() {
        // Undoes one step; the listener is told false only once no steps remain, never true here.
        graffitoView.undo();
        if (graffitoView.hasNoSteps() && listener != null) {
            listener.onOriginPressed(false);
        }
        updateStepButtons();
    }

    @Override
    public void onResetClick() {
        // Clears the steps, passing the last color type chosen.
        graffitoView.clearSteps(mosaicType);
        if (graffitoView.hasNoSteps() && listener != null) {
            listener.onOriginPressed(false);
        }
        updateStepButtons();
    }

    public void closeTopView() {
        // Resets the canvas steps before hiding the top view; requires setTopView to have been
        // called.
        onResetClick();
        topView.setVisibility(GONE);
    }

    public void hideTopView() {
        topView.setVisibility(GONE);
    }

    public void setBrushesPopupView(int visibility) {

    }

    public void setEraserPopupView(int visibility) {

    }

    @Override
    public void onClick(View v) {
    }
}
