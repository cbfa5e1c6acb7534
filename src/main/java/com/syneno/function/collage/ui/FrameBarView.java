/*
 * Bottom bar with a frame tab and a fillet tab sharing one seek bar. Each tab keeps its own
 * progress value, 15 and 0 at start. syncSeekBar shows the selected tab's value whenever the tab
 * changes or values are set. Moving the bar stores the value for the selected tab and reports it,
 * frame through onProgressCommitted and fillet through onProgressChanged.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.syneno.R;
import com.syneno.ui.view.BottomTabView;
import com.syneno.ui.view.CustomNumSeekBar;
import com.syneno.ui.view.CustomNumSeekBarListener;

import java.util.ArrayList;

public class FrameBarView extends LinearLayout {
	
	private int frameProgress = 15;
	private int filletProgress = 0;
	
	private CustomNumSeekBar seekBar;
	private BottomTabView    tabLayout;
	ArrayList<BottomTabView.TabItem> tabs;
	private BottomTabView.TabItem selectedTab;
	private BottomTabView.TabItem frameTab;
	private BottomTabView.TabItem filletTab;
	
	public FrameBarView(Context context) {
		this(context, null);
	}
	
	public FrameBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public FrameBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void syncSeekBar() {
		if (seekBar == null) {
			return;
		}
		
		if (selectedTab == frameTab) {
			seekBar.setProgress(frameProgress);
		} else if (selectedTab == filletTab) {
			seekBar.setProgress(filletProgress);
		}
	}
	
	/**
	 * Child views are found by id here, so the bar must be inflated from a layout holding
	 * collage_border_seekbar and tab_layout. setTabs also depends on the tab items created here.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		seekBar = (CustomNumSeekBar) findViewById(R.id.collage_border_seekbar);
		tabLayout = (BottomTabView) findViewById(R.id.tab_layout);
		tabLayout.setItemLayoutId(R.layout.item_bottom_tab);
		tabLayout.setImageViewHighlight(true);
		tabLayout.setDividerVisibility(VISIBLE);
		tabLayout.setOnItemClickListener(new BottomTabView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int position, BottomTabView.TabItem tabItem) {
				selectedTab = tabItem;
				syncSeekBar();
			}
		});
		tabs = new ArrayList<>();
		frameTab = new BottomTabView.TabItem();
		frameTab.setIconResId(R.drawable.gird_icon_frame);
		tabs.add(frameTab);
		filletTab = new BottomTabView.TabItem();
		filletTab.setIconResId(R.drawable.gird_icon_fillet);
		tabs.add(filletTab);
		tabLayout.setData(tabs);
		// The frame tab starts selected, and the seek bar is loaded with its progress.
		tabLayout.setChecked(0);
		selectedTab = frameTab;
		syncSeekBar();
		
		CustomNumSeekBarListener listener = new CustomNumSeekBarListener() {
			@Override
			public void onProgressChanged(CustomNumSeekBar seekBar, int progress, boolean fromUser) {
				// Values are stored only while a listener is set; without one, a later syncSeekBar
				// shows the last stored value.
				if (progressListener != null) {
					if(selectedTab == frameTab) {
						frameProgress = progress;
						progressListener.onProgressCommitted(progress);
					} else if (selectedTab == filletTab) {
						filletProgress = progress;
						progressListener.onProgressChanged(progress);
					}
				}
			}
			
			@Override
			public void onStartTracking(CustomNumSeekBar seekBar) {
			
			}
			
			@Override
			public void onStopTracking(CustomNumSeekBar seekBar) {
			
			}
		};
		seekBar.setOnSeekBarChangeListener(listener);
	}
	
	/**
	 * Sets both stored values and shows the one for the selected tab.
	 */
	public void setProgressValues(int frame, int fillet) {
		this.frameProgress = frame;
		this.filletProgress = fillet;
		syncSeekBar();
	}
	
	private OnProgressListener progressListener;
	
	public void setOnProgressListener(OnProgressListener listener) {
		this.progressListener = listener;
	}
	
	/**
	 * Rebuilds the tab list from the same two TabItem objects, so the selectedTab identity checks
	 * keep working; the selected tab itself is left unchanged.
	 */
	public void setTabs(boolean frame, boolean fillet) {
		tabs = new ArrayList<>();
		if (frame) {
			tabs.add(frameTab);
		}
		if (fillet) {
			tabs.add(filletTab);
		}
		tabLayout.setData(tabs);
	}
	
	public interface OnProgressListener {
		void onProgressChanged(int progress);
		void onProgressCommitted(int progress);
	}
}
