/*
 * Provides the bottom settings panel for editing a sticker. Three tabs switch between a brush
 * panel, with a size seekbar and a stiff/soft choice, and an adjust panel, with saturation and
 * alpha seekbars. User changes go to a StickerEditController. Two maps keyed by the current bean's
 * hashCode count steps, and the counts decide whether the StickerSettingTopView's undo and reset
 * buttons appear. Callers set the top view and the controller after inflation; setEditStickerView
 * seeds the maps, and the step lookups expect an entry for the current key. The controller reports
 * back through onEdit and onDismiss, and the top view reports through TopTabListener.
 */
package com.syneno.function.edit.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syneno.R;
import com.syneno.bean.EditEmojiBean;
import com.syneno.function.collage.ui.CollageSeekBar;
import com.syneno.function.edit.Sticker;
import com.syneno.function.sticker.StickerEditController;
import com.syneno.function.sticker.emoji.ui.EmojiPanelCallbacks;
import com.syneno.ui.view.BottomTabView;
import com.syneno.ui.view.CustomNumSeekBar;
import com.syneno.ui.view.CustomNumSeekBarListener;
import com.syneno.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StickerSettingView extends LinearLayout
		implements View.OnClickListener, StickerSettingTopView.TopTabListener,
		EmojiPanelCallbacks.EditCallback, CustomNumSeekBarListener {

	private BottomTabView tabLayout;
	private ViewGroup brushLayout;
	private ViewGroup adjustLayout;
	private CollageSeekBar sizeSeekBar;
	private CollageSeekBar saturationSeekBar;
	private CollageSeekBar alphaSeekBar;
	private TextView softBrushText;
	private TextView stiffBrushText;
	private TextView saturationText;
	private TextView alphaText;

	private ArrayList<BottomTabView.TabItem> tabs;
	private BottomTabView.TabItem stickerTab;
	private BottomTabView.TabItem penTab;
	private BottomTabView.TabItem eraserTab;

	/**
	 * Step counts per bean hashCode: stickerSteps counts adjust-panel changes and brushSteps
	 * counts brush steps. A count of 0 hides undo and reset, 1 shows undo only, and 2 or more
	 * shows both.
	 */
	private Map<Integer, Integer> stickerSteps = new HashMap<>();
	private Map<Integer, Integer> brushSteps = new HashMap<>();

	private StickerEditController stickerEditor;
	/**
	 * 1 is pen, 2 is eraser and 3 is sticker adjust. The value selects which map onUndoClick,
	 * onResetClick and onEdit use.
	 */
	private int mode = 1;
	/**
	 * The key into both step maps, updated by setEditStickerView, setVisibility and onEdit.
	 */
	private int currentBeanId;
	/**
	 * The last selected tab. selectTab returns early when the same tab is chosen again.
	 */
	private BottomTabView.TabItem currentTab;

	private StickerSettingTopView topView;

	/**
	 * Each icon is tinted with accentColor while its brush style is selected, and cleared
	 * otherwise.
	 */
	private Drawable stiffIcon;
	private Drawable softIcon;
	private final int accentColor;
	/////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//		++++ 		C/R method
	//
	/////////////////////////////////////////////////////////////////////////////////////////////////

	public StickerSettingView(Context context) {
		this(context, null);
	}

	public StickerSettingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StickerSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Bounds are set here because setCompoundDrawables, used in setBrushStyle, draws a
		// drawable at the bounds it already has.
		stiffIcon = getResources().getDrawable(R.drawable.gird_icon_sticker_stiff);
		stiffIcon.setBounds(0, 0, stiffIcon.getMinimumWidth(), stiffIcon.getMinimumHeight());

		softIcon = getResources().getDrawable(R.drawable.gird_icon_sticker_soft);
		softIcon.setBounds(0, 0, softIcon.getMinimumWidth(), softIcon.getMinimumHeight());

		accentColor = getResources().getColor(R.color.accent_color);
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//		++++ 		layout inflated completed
	//
	/////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	private void initViews() {
		// Tabs are added in the order eraser, pen, sticker, so index 0, checked here and in
		// resetAll, is the eraser tab. The final resetAll call reaches selectTab, which returns at
		// once while no controller is set.
		tabLayout = (BottomTabView) findViewById(R.id.tab_layout);
		tabLayout.setItemLayoutId(R.layout.item_bottom_tab);
		tabLayout.setImageViewHighlight(true);
		tabLayout.setDividerVisibility(View.VISIBLE);
		tabLayout.setOnItemClickListener(new BottomTabView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index, BottomTabView.TabItem tab) {
				selectTab(tab);
			}
		});

		// tabs
		tabs = new ArrayList<BottomTabView.TabItem>();
		eraserTab = new BottomTabView.TabItem();
		eraserTab.setIconResId(R.drawable.gird_icon_eraser);
		// The ID extra records each tab's position; this class never reads it back.
		eraserTab.putExtra("ID", 0);
		tabs.add(eraserTab);
		
		penTab = new BottomTabView.TabItem();
		penTab.setIconResId(R.drawable.gird_icon_pen);
		penTab.putExtra("ID", 1);
		tabs.add(penTab);
		
		stickerTab = new BottomTabView.TabItem();
		stickerTab.setIconResId(R.drawable.gird_icon_sticker_set);
		stickerTab.putExtra("ID", 2);
		tabs.add(stickerTab);
		
		tabLayout.setData(tabs);
		tabLayout.setChecked(0);


		brushLayout = (ViewGroup) findViewById(R.id.brush_layout);
		adjustLayout = (ViewGroup) findViewById(R.id.adjust_layout);

		// seekbars
		sizeSeekBar = (CollageSeekBar) findViewById(R.id.seekbar);
		sizeSeekBar.setOnSeekBarChangeListener(this);

		// text
		stiffBrushText = (TextView) findViewById(R.id.stiff_brush);
		softBrushText = (TextView) findViewById(R.id.soft_brush);

		saturationSeekBar = (CollageSeekBar) findViewById(R.id.seekbar_saturation);
		alphaSeekBar = (CollageSeekBar) findViewById(R.id.seekbar_alpha);

		// Paints a two-color gradient behind each adjust seekbar.
		saturationSeekBar.setBackgroundGradientColor(new int[]{getColor2(R.color.sticker_saturation_color_1), getColor2(R.color.sticker_saturation_color_2)});
		alphaSeekBar.setBackgroundGradientColor(new int[]{getColor2(R.color.sticker_alpha_color_1), getColor2(R.color.sticker_alpha_color_2)});

		saturationSeekBar.setOnSeekBarChangeListener(this);
		alphaSeekBar.setOnSeekBarChangeListener(this);

		saturationText = (TextView) findViewById(R.id.tv_saturation);
		alphaText = (TextView) findViewById(R.id.tv_alpha);

		saturationText.setText(getResources().getString(R.string.sticker_setting_saturation));
		alphaText.setText(getResources().getString(R.string.sticker_setting_alpha));

		stiffBrushText.setOnClickListener(this);
		softBrushText.setOnClickListener(this);

		ViewUtils.applyTypeface(saturationText, alphaText, stiffBrushText, softBrushText);

		resetAll();
	}

	private void selectTab(BottomTabView.TabItem tab) {
		// Nothing switches until a controller is set. Brush tabs show the brush panel and enable
		// painting, and the sticker tab shows the adjust panel and disables painting.
		if (stickerEditor == null) {
			return;
		}
		if (currentTab == tab) {
			return;
		}
		currentTab = tab;
		if (tab == penTab || tab == eraserTab) {
			adjustLayout.setVisibility(View.GONE);
			brushLayout.setVisibility(View.VISIBLE);
			// refreshBrushSteps forces mode 2, so the setMode call below must follow it for the
			// pen tab to end in mode 1.
			refreshBrushSteps();
			
			if (this.stickerEditor != null) {
				this.stickerEditor.setCanPaint(true);
				if (tab == penTab) {
					this.setMode(1);
				} else if (tab == eraserTab) {
					this.setMode(2);
				}
			}
		} else if (tab == stickerTab) {
			brushLayout.setVisibility(View.GONE);
			adjustLayout.setVisibility(View.VISIBLE);
			refreshStickerSteps();
			this.stickerEditor.setCanPaint(false);
		}
	}
	
	private void setMode(final int mode) {
		// Maps the panel mode to the controller's paint mode: 1 (pen) sends 1 and 2 (eraser) sends
		// 0. Mode 3 only updates the field.
		this.mode = mode;
		if (mode == 1) {
			if (this.stickerEditor != null) {
				this.stickerEditor.setPaintMode(1);
			}
		} else if (mode == 2) {
			if (this.stickerEditor != null) {
				this.stickerEditor.setPaintMode(0);
			}
		}
	}

	private void setBrushStyle(boolean isStiff) {
		// Marks the chosen text as selected and tints its icon with SRC_IN, clearing the other's
		// filter. Re-setting the compound drawables applies the changed filter. Stiff sends paint
		// style 0 and soft sends 1, matching how onEdit reads back getPaintStyle.
		if (isStiff) {
			stiffBrushText.setSelected(true);
			stiffIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
			stiffBrushText.setCompoundDrawables(stiffIcon, null, null, null);

			softBrushText.setSelected(false);
			softIcon.setColorFilter(null);
			softBrushText.setCompoundDrawables(softIcon, null, null, null);

			if (stickerEditor != null) {
				stickerEditor.setPaintStyle(0);
			}

		} else {
			stiffBrushText.setSelected(false);
			stiffIcon.setColorFilter(null);
			stiffBrushText.setCompoundDrawables(stiffIcon, null, null, null);

			softBrushText.setSelected(true);
			softIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
			softBrushText.setCompoundDrawables(softIcon, null, null, null);

			if (stickerEditor != null) {
				stickerEditor.setPaintStyle(1);
			}
		}
	}

	private void refreshStickerSteps() {
		// Switches to mode 3 and sets the top buttons from the current bean's sticker count. For
		// example, a count of 1 shows undo (and origin) but hides reset.
		this.setMode(3);

		if (this.topView != null) {
			topView.setOriginVisibility(true);
			if (stickerSteps.get(currentBeanId) >= 2) {
				topView.setTwoStepBtnShow(true);
				topView.setOneStepBtnShow(true);
			} else if (stickerSteps.get(currentBeanId) >= 1) {
				topView.setOneStepBtnShow(true);
				topView.setTwoStepBtnShow(false);
			} else {
				topView.setOneStepBtnShow(false);
				topView.setTwoStepBtnShow(false);
			}
		}
	}

	private void refreshBrushSteps() {
		// The same as refreshStickerSteps, but it uses the brush count and sets mode 2.
		this.setMode(2);
		
		if (this.topView != null) {
			topView.setOriginVisibility(true);
			if (brushSteps.get(currentBeanId) >= 2) {
				topView.setTwoStepBtnShow(true);
				topView.setOneStepBtnShow(true);
			} else if (brushSteps.get(currentBeanId) >= 1) {
				topView.setOneStepBtnShow(true);
				topView.setTwoStepBtnShow(false);
			} else {
				topView.setOneStepBtnShow(false);
				topView.setTwoStepBtnShow(false);
			}
		}
	}

	private int getColor2(int id) {
		// Reads colors through the application context's resources, not this view's.
		return com.android.absbase.AppContext.getContext().getResources().getColor(id);
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//		++++ 		Top view
	//
	/////////////////////////////////////////////////////////////////////////////////////////////////

	public void onCancelEdit() {
		// Closes editing: hides the top bar, re-enables painting, refreshes the controller,
		// notifies the listener, then resetAll returns the tabs, counts and seekbars to their
		// defaults. topView and stickerEditor must already be set.
		topView.setVisibility(GONE);
		topView.setOneStepBtnShow(false);
		topView.setTwoStepBtnShow(false);
		
		stickerEditor.setCanPaint(true);
		stickerEditor.refresh();
		
		if (settingListener != null) {
			settingListener.onSettingChanged();
		}
		resetAll();
	}

	public void onApplyEdit() {
		// Same sequence as onCancelEdit, except that the controller's hide() runs instead of
		// refresh().
		topView.setVisibility(GONE);
		topView.setOneStepBtnShow(false);
		topView.setTwoStepBtnShow(false);
		stickerEditor.setCanPaint(true);
		stickerEditor.hide();
		if (settingListener != null) {
			settingListener.onSettingChanged();
		}
		resetAll();
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//		++++ 		view click listener
	//
	/////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.soft_brush:
				setBrushStyle(false);
				break;
			case R.id.stiff_brush:
				setBrushStyle(true);
				break;
			default:
				break;
		}
	}

	@Override
	public void onUndoClick() {
		// Decrements the active mode's count and sets the buttons from the new value before
		// storing it. For example, a sticker count of 2 becomes 1, which hides reset but keeps
		// undo. In sticker mode, after the controller's clear(), the seekbars reload from the
		// bean: saturation × 50 and alpha × 100, so 1.0 gives 50 and 0.5 gives 50.
		if (mode == 3) {// sticker
			int step = stickerSteps.get(currentBeanId) - 1;
			if (step >= 2) {
				topView.setTwoStepBtnShow(true);
				topView.setOneStepBtnShow(true);
			} else if (step >= 1) {
				topView.setOneStepBtnShow(true);
				topView.setTwoStepBtnShow(false);
			} else {
				topView.setOneStepBtnShow(false);
				topView.setTwoStepBtnShow(false);
			}
			stickerSteps.put(currentBeanId, step);
			stickerEditor.clear();
			
			final Sticker mBean = stickerEditor.getCurrentBean();
			if (mBean == null || !(mBean instanceof EditEmojiBean)) {
				return;
			}
			EditEmojiBean editEmojiBean = (EditEmojiBean) mBean;
			saturationSeekBar.setProgress((int) (editEmojiBean.getSaturation() * 50));
			alphaSeekBar.setProgress((int) (editEmojiBean.getAlpha() * 100));
		} else if (mode == 1 || mode == 2) {
			int step = brushSteps.get(currentBeanId) - 1;
			if (step >= 2) {
				topView.setTwoStepBtnShow(true);
				topView.setOneStepBtnShow(true);
			} else if (step >= 1) {
				topView.setOneStepBtnShow(true);
				topView.setTwoStepBtnShow(false);
			} else {
				topView.setOneStepBtnShow(false);
				topView.setTwoStepBtnShow(false);
				// When the brush count reaches zero, the brush size also goes back to 50 and the
				// style to stiff.
				resetBrushSize();
			}
			brushSteps.put(currentBeanId, step);
			stickerEditor.deselect();
		}
	}

	@Override
	public void onResetClick() {
		// Zeroes the active mode's count, hides undo and reset, and restores that panel's
		// defaults. Sticker mode then calls the controller's save(), and the brush modes call
		// redo().
		if (mode == 3) {// sticker
			stickerSteps.put(currentBeanId, 0);
			topView.setOneStepBtnShow(false);
			topView.setTwoStepBtnShow(false);
			resetAdjustSeekBars();
			stickerEditor.save();
		} else if (mode == 1 || mode == 2) {
			brushSteps.put(currentBeanId, 0);
			topView.setOneStepBtnShow(false);
			topView.setTwoStepBtnShow(false);
			resetBrushSize();
			stickerEditor.redo();
		}

	}

	@Override
	public void onOriginPressed(boolean pressed) {
		// Called with true on press and false on release, so the source is shown only while origin
		// is held.
		stickerEditor.setShowSrc(pressed);
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//		++++ 		interface methods
	//
	/////////////////////////////////////////////////////////////////////////////////////////////////

	public void setEditStickerView(StickerEditController controller) {
		// The controller must have a current bean, because its hashCode becomes the key. Both
		// counts for it restart at 0, this view becomes the controller's edit callback, and the
		// eraser tab is selected, which now passes selectTab's null check.
		stickerEditor = controller;
		currentBeanId = stickerEditor.getCurrentBean().hashCode();
		stickerSteps.put(currentBeanId, 0);
		brushSteps.put(currentBeanId, 0);
		
		stickerEditor.setStickerEditSettingListener(this);
		selectTab(eraserTab);
	}
	

	@Override
	public void setVisibility(int visibility) {
		// Showing the panel with no current bean hides it again through a nested
		// setVisibility(GONE), which skips this block, and repeats onCancelEdit's cleanup.
		// Otherwise the key moves to the current bean, keeping any existing counts and adding 0
		// for a new bean.
		super.setVisibility(visibility);
		if (visibility == VISIBLE && stickerEditor != null) {
			if (stickerEditor.getCurrentBean() == null) {
				setVisibility(GONE);
				topView.setOriginVisibility(true);
				topView.setOneStepBtnShow(false);
				topView.setTwoStepBtnShow(false);
				
				stickerEditor.setCanPaint(true);
				stickerEditor.refresh();
				
				if (settingListener != null) {
					settingListener.onSettingChanged();
				}
				resetAll();
			} else {
				currentBeanId = stickerEditor.getCurrentBean().hashCode();
				if (!stickerSteps.containsKey(currentBeanId)) {
					stickerSteps.put(currentBeanId, 0);
				}
				if (!brushSteps.containsKey(currentBeanId)) {
					brushSteps.put(currentBeanId, 0);
				}
			}
		}
	}
	
	public void resetAll() {
		// selectTab returns early when eraser is already current, so refreshBrushSteps runs
		// explicitly after clearSteps to hide the buttons for the zeroed counts. It also sets mode
		// 2.
		tabLayout.setChecked(0);
		selectTab(eraserTab);
		clearSteps();
		refreshBrushSteps();
		resetAdjustSeekBars();
		resetBrushSize();
	}
	
	private void clearSteps() {
		// Putting a value for an existing key is not a structural change to a HashMap, so it is
		// allowed while iterating over keySet.
		for (Integer key : stickerSteps.keySet()) {
			stickerSteps.put(key, 0);
		}
		for (Integer key : brushSteps.keySet()) {
			brushSteps.put(key, 0);
		}
	}
	
	public void resetAdjustSeekBars() {
		// Under the divide-by-50 scale in onProgressChanged, a saturation of 50 gives 1.0, and an
		// alpha of 0 gives 0.
		saturationSeekBar.setProgress(50);
		alphaSeekBar.setProgress(0);
	}

	public void resetBrushSize() {
		sizeSeekBar.setProgress(50);
		setBrushStyle(true);
	}

	public void setTopView(StickerSettingTopView topView) {
		this.topView = topView;
		this.topView.setVisibility(View.VISIBLE);
		this.topView.setStickerTopTabListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	public void setStickerSettingListener(SettingChangeListener stickerListener) {
		settingListener = stickerListener;
	}

	public interface SettingChangeListener {
		void onSettingChanged();
	}

	private SettingChangeListener settingListener;

	@Override
	public void onDismiss() {
		// Counts one brush step for each dismiss the controller reports, whatever the mode, and
		// updates the buttons. For example, a count of 1 becomes 2, which shows reset as well.
		int step = brushSteps.get(currentBeanId) + 1;
		if (step >= 2) {
			topView.setTwoStepBtnShow(true);
			topView.setOneStepBtnShow(true);
		} else if (step >= 1) {
			topView.setOneStepBtnShow(true);
			topView.setTwoStepBtnShow(false);
		} else {
			topView.setOneStepBtnShow(false);
			topView.setTwoStepBtnShow(false);
		}
		brushSteps.put(currentBeanId, step);
	}

	@Override
	public void onEdit(Sticker mBean) {
		// Only EditEmojiBean input is handled. The key switches to that bean, with zero counts
		// created for a new one, and the buttons follow the current mode's count. Both panels then
		// load the bean's values. restorePaintState runs before the paint style (1 is soft,
		// anything else stiff) and the width are read, and the width goes to the size bar
		// unscaled.
		EditEmojiBean editEmojiBean = null;
		if (mBean instanceof EditEmojiBean) {
			editEmojiBean = (EditEmojiBean) mBean;
		} else {
			editEmojiBean = null;
		}
		if (editEmojiBean == null) {
			return;
		}
		currentBeanId = editEmojiBean.hashCode();
		if (!stickerSteps.containsKey(currentBeanId)) {
			stickerSteps.put(currentBeanId, 0);
		}
		if (!brushSteps.containsKey(currentBeanId)) {
			brushSteps.put(currentBeanId, 0);
		}

		int step = 0;
		if (mode == 3) {
			step = stickerSteps.get(currentBeanId);
		} else {
			step = brushSteps.get(currentBeanId);
		}

		if (step >= 2) {
			topView.setTwoStepBtnShow(true);
			topView.setOneStepBtnShow(true);
		} else if (step >= 1) {
			topView.setOneStepBtnShow(true);
			topView.setTwoStepBtnShow(false);
		} else {
			topView.setOneStepBtnShow(false);
			topView.setTwoStepBtnShow(false);
		}

		saturationSeekBar.setProgress((int) (editEmojiBean.getSaturation() * 50));
		alphaSeekBar.setProgress((int) (editEmojiBean.getAlpha() * 100));

		editEmojiBean.restorePaintState();
		int type = editEmojiBean.getPaintStyle();
		if (type == 1) {
			setBrushStyle(false);
		} else {
			setBrushStyle(true);
		}
		sizeSeekBar.setProgress(editEmojiBean.getPaintWidth());
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//		++++ 		seekbar interface
	//
	/////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onProgressChanged(CustomNumSeekBar seekBar, int progress, boolean fromUser) {
		// Forwards progress by bar id. The size bar value goes to setPaintAlpha as is, the alpha
		// bar goes to setScale divided by 100 (50 gives 0.5), and the saturation bar goes to
		// setPaintWidth divided by 50 (50 gives 1.0).
		switch (seekBar.getId()) {
		case R.id.seekbar:
			if (stickerEditor != null) {
				stickerEditor.setPaintAlpha(progress);
			}
			break;
		case R.id.seekbar_alpha:
			if (stickerEditor != null) {
				stickerEditor.setScale(progress / 100f);
			}
			break;

		case R.id.seekbar_saturation:
			if(stickerEditor != null) {
				stickerEditor.setPaintWidth(progress * 1.0f / 50);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onStartTracking(CustomNumSeekBar seekBar) {
		// While the size bar is dragged, the controller draws a width preview circle, which
		// onStopTracking turns off.
		if (stickerEditor == null) {
			return;
		}
		switch (seekBar.getId()) {
		case R.id.seekbar:
			stickerEditor.setDrawPaintWidthCircle(true);
			break;

		default:
			break;
		}

	}

	@Override
	public void onStopTracking(CustomNumSeekBar seekBar) {
		if (stickerEditor == null) {
			return;
		}
		// Releasing the saturation or alpha bar counts one sticker step, updates the buttons from
		// the new count and calls the controller's undo(). Releasing the size bar only removes the
		// preview circle and counts no step.
		if (seekBar.getId() != R.id.seekbar) {
			int step = stickerSteps.get(currentBeanId) + 1;
			if (step >= 2) {
				topView.setOneStepBtnShow(true);
				topView.setTwoStepBtnShow(true);
			} else if (step >= 1) {
				topView.setOneStepBtnShow(true);
				topView.setTwoStepBtnShow(false);
			} else {
				topView.setOneStepBtnShow(false);
				topView.setTwoStepBtnShow(false);
			}

			stickerSteps.put(currentBeanId, step);
			stickerEditor.undo();
		} else {
			stickerEditor.setDrawPaintWidthCircle(false);
		}
	}
}
