/*
 * A bottom bar for styling picture text, with two tabs that swap between a font list and a colour
 * list, and a button that cycles four colour styles; each choice is passed to a TextBarListener.
 * show() adds a full-screen shade window holding an edit text and opens the keyboard, and its
 * cancel and confirm buttons report to the listener and then remove the shade. reset() must run
 * before clearState, restoreState or any item click, because it finds the child views and builds
 * the adapters those methods use. Choosing a font that is not yet available downloads it, moves it
 * into the font folder and unpacks it before applying it.
 */
package com.syneno.function.edit.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.android.absbase.AppContext;
import com.android.absbase.utils.ToastUtils;
import com.syneno.R;
import com.syneno.config.AppPaths;
import com.syneno.download.DownloadInfo;
import com.syneno.download.DownloadListener;
import com.syneno.download.DownloadManager;
import com.syneno.download.DownloadTask;
import com.syneno.function.font.FontManager;
import com.syneno.function.store.EffectBean;
import com.syneno.function.store.EffectStore;
import com.syneno.log.Logger;
import com.syneno.ui.ItemClickHelper;
import com.syneno.ui.font.ColorAdapter;
import com.syneno.ui.font.FontAdapter;
import com.syneno.ui.font.FontListItem;
import com.syneno.ui.view.BottomTabView;
import com.syneno.ui.view.HorizontalRecyclerView;
import com.syneno.ui.view.MultiToggleImageButton;
import com.syneno.utils.FileUtils;
import com.syneno.utils.KeyboardUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class TextBarView extends RelativeLayout implements View.OnClickListener, ItemClickHelper.OnItemClickListener {
    private static final String TAG = "TextBarView";

    private BottomTabView tabLayout;
    private HorizontalRecyclerView colorList, fontList;
    private ColorAdapter colorAdapter;
    private FontAdapter fontAdapter;
    private TextBarListener listener;
    private ArrayList<BottomTabView.TabItem> tabItems;
    private BottomTabView.TabItem fontTab, backgroundTab;
    private MultiToggleImageButton styleButton;
    /**
     * Style index used by notifyStyleChanged; onClick keeps it in 0–3, and a value outside that
     * range leaves both colours at 0.
     */
    private int styleState = 0;
    private int accentColor; // 主题色
    /**
     * Colour read by the style mapping. It stays white until a colour is selected.
     */
    private int selectedColor = Color.WHITE;
    /**
     * Created on the first show() and reused afterwards, as are layoutParams and shadeLayout.
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Whether this is attached to a window (getParent non-null) is how isShowing, the button
     * handler and onDetachedFromWindow tell if the shade is on screen.
     */
    private RelativeLayout shadeLayout;
    private View cancelButton, confirmButton;
    /**
     * Stays null until the first show(); toggleKeyboard does nothing until then.
     */
    public CustomEditText editText;
    private Context context;

    /**
     * A font archive is downloaded into downloadDir, moved into fontDir and unpacked into
     * fontUnpackDir.
     */
    private String downloadDir = AppPaths.DOWNLOAD_DIR;
    private String fontDir = AppPaths.FONT_DIR;
    private String fontUnpackDir = AppPaths.FONT_UNPACK_DIR;

    public TextBarView(Context context) {
        this(context, null);
    }

    public TextBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept for inflating the shade layout in show().
        this.context = context;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The synchronous removal keeps the shade window from staying on screen after the bar is
        // detached.
        if (windowManager != null && shadeLayout != null && shadeLayout.getParent() != null) {
            windowManager.removeViewImmediate(shadeLayout);
        }
    }

    public void reset() {
        initViews();
    }

    private void initViews() {
        accentColor = getResources().getColor(R.color.accent_color);
        // Main Menu
        tabLayout = (BottomTabView) findViewById(R.id.tab_layout);
        tabLayout.setItemLayoutId(R.layout.item_bottom_tab);
        tabLayout.setImageViewHighlight(true);
        tabLayout.setDividerVisibility(View.GONE);
        // Tab clicks only swap which of the two lists is visible.
        tabLayout.setOnItemClickListener(new BottomTabView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, BottomTabView.TabItem tabItem) {
                updateTabVisibility(tabItem);
            }
        });

        // The font tab is added first, so setChecked(0) and tabItems.get(0) below both pick it.
        tabItems = new ArrayList<>();
        fontTab = new BottomTabView.TabItem(R.drawable.gird_icon_fonts);
        tabItems.add(fontTab);
        backgroundTab = new BottomTabView.TabItem(R.drawable.gird_icon_background);
        tabItems.add(backgroundTab);

        tabLayout.setData(tabItems);
        tabLayout.setChecked(0);

        // Font Color
        colorList = (HorizontalRecyclerView) findViewById(R.id.graffito_popup_brushes_colors);
        colorAdapter = new ColorAdapter();
        // The colour adapter takes a list, so the preset int array is copied into boxed Integers.
        final int[] presetColors = getResources().getIntArray(R.array.colors);
        ArrayList<Integer> colors = new ArrayList<>();
        for (int color : presetColors) {
            colors.add(color);
        }
        colorAdapter.setItems(colors);
        colorList.setAdapter(colorAdapter);
        // One ItemClickHelper per list sends both lists' clicks to onItemClick, which tells them
        // apart by the parent view.
        ItemClickHelper itemClickHelper = new ItemClickHelper(colorList, colorAdapter);
        itemClickHelper.setOnItemClickListener(this);
        colorAdapter.setItemListener(itemClickHelper);

        // Font family
        fontList = (HorizontalRecyclerView) findViewById(R.id.fontlistview);
        fontAdapter = new FontAdapter();
        fontAdapter.setItems(FontManager.getInstance().getFonts());
        fontList.setAdapter(fontAdapter);
        itemClickHelper = new ItemClickHelper(fontList, fontAdapter);
        itemClickHelper.setOnItemClickListener(this);
        fontAdapter.setItemListener(itemClickHelper);

        // Font style
        styleButton = (MultiToggleImageButton) findViewById(R.id.text_style);
        // The four state colours match the four style states cycled in onClick.
        styleButton.setStateColors(new int[]{R.color.edit_font_bg_color_1, R.color.edit_font_bg_color_2,
                R.color.edit_font_bg_color_3, R.color.edit_font_bg_color_4});
        styleButton.setOnClickListener(this);

        // Starts with the font list visible and the colour list hidden.
        updateTabVisibility(tabItems.get(0));
    }

    private void updateTabVisibility(BottomTabView.TabItem tabItem) {
        // A tab that is neither of the two leaves visibility unchanged.
        if (tabItem == backgroundTab) {
            colorList.setVisibility(VISIBLE);
            fontList.setVisibility(GONE);
        } else if (tabItem == fontTab) {
            colorList.setVisibility(GONE);
            fontList.setVisibility(VISIBLE);
        }
    }

    public void show(String text) {
        if (windowManager == null) {
            windowManager  = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        }
        // The shade is inflated once; later calls reuse it and only reset its text.
        if (shadeLayout == null) {
            shadeLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.picture_text_shade_layout, null, false);
            cancelButton = shadeLayout.findViewById(R.id.cancel);
            confirmButton = shadeLayout.findViewById(R.id.confirm);
            editText = (CustomEditText) shadeLayout.findViewById(R.id.edit_text);
            editText.requestFocus();
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);

            // A single handler serves both buttons; clicks on the shade background also reach it
            // and do nothing unless their id matches one of the buttons.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.cancel) {
                        // On cancel the listener is told first; the keyboard and shade are removed
                        // only if the shade is still attached.
                        if (listener != null) {
                            listener.onCancelled();
                        }
                        if (shadeLayout.getParent() != null) {
                            toggleKeyboard(false);
                            removeShade();
                        }
                    } else if (v.getId() == R.id.confirm) {
                        if (listener != null) {
                            listener.onTextConfirmed(editText.getText().toString());
                        }
                        // On confirm the keyboard is hidden even if the shade has already been
                        // detached.
                        toggleKeyboard(false);
                        if (shadeLayout.getParent() != null) {
                            removeShade();
                        }
                    }
                }
            };

            cancelButton.setOnClickListener(clickListener);
            confirmButton.setOnClickListener(clickListener);
            shadeLayout.setOnClickListener(clickListener);
        }

        // An application window over the activity sized to match its parent; NOT_TOUCH_MODAL lets
        // touches outside it go to windows behind, and ADJUST_RESIZE makes it shrink for the
        // keyboard, which toggleKeyboard opens explicitly below.
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.alpha = 1.0f;
            layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        }

        // A null text becomes empty so setText and setSelection still work; the cursor goes to the
        // end, e.g. "abc" puts it at 3.
        if (text == null) {
            text = "";
        }
        editText.setText(text);
        editText.setSelection(text.length());


        // Adding only when detached avoids adding the same view to the WindowManager twice, which
        // it rejects.
        if (shadeLayout.getParent() == null) {
            windowManager.addView(shadeLayout, layoutParams);
        }

        toggleKeyboard(true);
    }

    public void toggleKeyboard(boolean show) {
        if (editText == null) return;

        // Focus is requested first so the keyboard is shown for, or hidden from, the edit text.
        editText.requestFocus();
        if (show) {
            KeyboardUtils.showKeyboard(AppContext.get(), editText);
        } else {
            KeyboardUtils.hideKeyboard(AppContext.get(), editText);
        }
    }

    public boolean isShowing() {
        // False before the first show(), and after removal only once the delayed removal has run.
        if (shadeLayout != null) {
            return shadeLayout.getParent() != null;
        } else {
            return false;
        }
    }

    /**
     * Removes the shade layout from the window after a short delay
     */
    private void removeShade() {
        // isShowing stays true for those 200 ms, and any exception from removeView, such as the
        // view already being gone, is swallowed.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (windowManager != null) {
                        windowManager.removeView(shadeLayout);
                    }
                } catch (Exception e) {
                }
            }
        }, 200);
    }

    /**
     * position is forwarded as the colour index, and is -1 when the style button triggered the
     * change.
     */
    private void notifyStyleChanged(int position) {
        int textColor = 0;
        int textBackgroundColor = 0;
        switch (styleState) {
            case 0:
                textColor = selectedColor;
                break;

            case 1:
                // Style 1 puts the selected colour behind the text: white gives black text on
                // white, while red gives white text on red.
                textColor = selectedColor == Color.WHITE ? Color.BLACK : Color.WHITE;
                textBackgroundColor = selectedColor;
                break;

            case 2:
                textColor = selectedColor;
                // Styles 2 and 3 keep the text colour and use fixed gray or black backgrounds from
                // resources.
                textBackgroundColor = AppContext.get().getResources().getColor(R.color.text_bg_color_gray);
                break;

            case 3:
                textColor = selectedColor;
                textBackgroundColor = AppContext.get().getResources().getColor(R.color.text_bg_color_black);
                break;
        }

        // With no listener the computed colours are dropped.
        if (listener != null) {
            listener.onTextStyleChanged(textColor, textBackgroundColor, position, styleState);
        }
    }

    /**
     * May be null; every callback site checks for null.
     */
    public void setTextBarListener(TextBarListener l) {
        listener = l;
    }

    /**
     * Reset all TextBarView's states
     */
    public void clearState() {
        // Nothing is sent to the listener, and selectedColor follows the first colour.
        styleState = 0;
        if (styleButton != null) {
            styleButton.setState(styleState);
        }
        // select first color by default
        colorAdapter.setSelectedPosition(0);
        // Requires reset() to have run and the colour array to be non-empty, or this lookup
        // throws.
        selectedColor = colorAdapter.getItems().get(0);
        findViewById(R.id.graffito_popup_brushes_colors).setScrollX(0);
        // The font selection returns to the first item without animation and with no row view
        // passed.
        fontList.setSelectionNoAni(0);
        fontAdapter.setSelected(0, null);
    }

    /**
     * Restore  all TextBarView's states
     */
    public void restoreState(int textColor, int style, String fontPkg) {
        // The listener is not notified here; the restored values apply on the next style or colour
        // change.
        styleState = style;

        if (styleButton != null) {
            styleButton.setState(styleState);
        }

        // textColor is an index into the colour list, not a colour value; an out-of-range index
        // keeps the previous colour selection.
        if (textColor >= 0 && textColor < colorAdapter.getItems().size()) {
            colorAdapter.setSelectedPosition(textColor);
            selectedColor = colorAdapter.getItems().get(textColor);
        }

        // An empty or null package leaves the font selection unchanged, and a package not found in
        // the list selects position 0.
        if (!TextUtils.isEmpty(fontPkg)) {
            List<EffectBean> fonts = fontAdapter.getItems();
            int position = 0;
            for (int i = 0; i < fonts.size(); i++) {
                if (fontPkg.equals(fonts.get(i).getPkgName())) {
                    position = i;
                    break;
                }
            }
            fontList.setSelectionNoAni(position);
            fontAdapter.setSelected(position, null);
        }
    }

    @Override
    public void onItemClick(final RecyclerView parent, final View itemView, final int position, long id) {
        // Built-in and installed fonts apply at once. A font that is downloaded but not installed
        // is unpacked first. Any other font is downloaded, moved, unpacked and then applied.
        // Failures are printed and mark the row as failed.
        if (parent == fontList) {
            // Built-in fonts are applied without checking whether they are installed or
            // downloaded.
            final EffectBean bean = fontAdapter.getItems().get(position);
            if (bean == null) {
                return;
            } else if (bean.isBuildin()) {
                applyFont(position, itemView, bean);
                return;
            }
            Logger.logTaggedDetail("", "", bean.getPkgName());
            if (FontManager.isInstalled(bean)) {
                applyFont(position, itemView, bean);
            } else {
                // The local name is derived from the download URL's file name and is used both to
                // find an already downloaded archive and to name a new download.
                final String fileName = EffectStore.getInstance().getLocalFileName(FileUtils.getFileName(bean.getDownloadUrl()));
                if (FontManager.isDownloaded(bean)) {
                    try {
                        // Unpacking runs synchronously inside the click handler.
                        FileUtils.unpackFile(fontDir + File.separator + fileName, fontUnpackDir);
                        applyFont(position, itemView, bean);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A progress of -1 marks the row as failed; the cast requires font rows to
                        // be FontListItem views.
                        FontListItem item = (FontListItem) itemView;
                        if (item != null) {
                            item.setProgress(-1);
                        }
                    }
                } else {
                    final String url = bean.getDownloadUrl();
                    DownloadManager downloadManager = DownloadManager.getInstance();
                    // Each click that reaches here adds a new task that saves fileName into
                    // downloadDir.
                    downloadManager.add(new DownloadTask(fileName, downloadDir, url, new DownloadListener() {
                        @Override
                        public void onStarted() {
                        }

                        @Override
                        public void onConnected(long totalLength) {

                        }

                        @Override
                        public void onProgress(long bytesRead, long totalBytes) {
                            // Percent of bytes read, e.g. 512 of 2048 gives 25; with totalBytes 0
                            // the float division yields Infinity or NaN, which the int cast turns
                            // into Integer.MAX_VALUE or 0.
                            float progress = (float) bytesRead / totalBytes * 100;
                            FontListItem item = (FontListItem) itemView;
                            if (item != null) {
                                item.setProgress((int) progress);
                            }
                        }

                        @Override
                        public void onComplete(DownloadInfo info) {
                            if (info == null) {
                                return;
                            }
                            try {
                                // The archive is first moved from the download folder into
                                // fontDir, then unpacked from there by the name it was downloaded
                                // under.
                                extractFont(info, fontDir);
                                FileUtils.unpackFile(fontDir + File.separator + info.getFilename(), fontUnpackDir);
                                applyFont(position, itemView, bean);
                            } catch (Exception e) {
                                e.printStackTrace();
                                FontListItem item = (FontListItem) itemView;
                                if (item != null) {
                                    item.setProgress(-1);
                                }
                            }
                        }

                        @Override
                        public void onCanceled(DownloadInfo info) {

                        }

                        @Override
                        public void onError(Exception e) {
                            // Every download error marks the row as failed, but only a
                            // TimeoutException also shows the network-error toast.
                            FontListItem item = (FontListItem) itemView;
                            if (item != null) {
                                item.setProgress(-1);
                            }
                            if (e instanceof TimeoutException) {
                                ToastUtils.INSTANCE.show(AppContext.get().getString(R.string.tips_network_error));
                            }
                        }
                    }));
                }
            }
        } else if (parent == colorList) {
            // A colour click stores the colour before notifying, so notifyStyleChanged uses the
            // new colour with the current style.
            selectedColor = colorAdapter.getItems().get(position);
            colorAdapter.setSelected(position, itemView);
            notifyStyleChanged(position);
        }
    }

    /**
     * A null info is a no-op; an IOException from the move goes to onComplete's catch, which marks
     * the row as failed.
     */
    private void extractFont(DownloadInfo info, String fontDir) throws IOException {
        if (info == null) {
            return;
        }
        FileUtils.moveFile(info.getDirectory() + File.separator + info.getFilename(), fontDir);
    }


    private void applyFont(int position, View itemView, EffectBean bean) {
        // The listener gets the typeface and package name before the row is highlighted.
        Typeface typeface = FontManager.getTypeface(bean);
        if (listener != null) {
            listener.onFontChanged(typeface, bean.getPkgName());
        }
        fontAdapter.setSelected(position, itemView);
    }

    @Override
    public void onClick(View v) {
        if (v == styleButton) {
            // Cycles 0→1→2→3→0, e.g. 3 becomes 4 and then 0 after the modulo.
            styleState++;
            styleState %= 4;
            styleButton.setState(styleState);
            notifyStyleChanged(-1);
        }
    }

    /**
     * Callbacks for style and font changes and for confirming or cancelling the text entry; they
     * are called from this class's click handlers and download callbacks.
     */
    public interface TextBarListener {
        void onTextStyleChanged(int textColor, int textBackgroundColor, int colorIndex, int style);

        void onFontChanged(Typeface font, String fontPkg);

        void onTextConfirmed(String text);

        void onCancelled();
    }
}
