/*
 * Holds the undo, reset and origin buttons shown above the sticker editor and passes their input
 * to one TopTabListener. onFinishInflate looks up the three buttons and wires them: clicks on undo
 * and reset, and touches on origin. The listener receives undo and reset clicks, plus a pressed
 * flag while origin is held. The owning view controls visibility: setOneStepBtnShow shows or hides
 * undo together with origin when originVisible is set, and setTwoStepBtnShow shows or hides reset
 * alone.
 */
package com.syneno.function.edit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.absbase.ui.widget.RippleImageView;
import com.syneno.R;

public class StickerSettingTopView extends RelativeLayout
		implements View.OnClickListener {
	RippleImageView undoButton;
	RippleImageView resetButton;
	RippleImageView originButton;

	/**
	 * Read only by setOneStepBtnShow. When false, the origin button's visibility is left as it is
	 * while undo is shown or hidden.
	 */
	private boolean originVisible = true;

	/////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//		++++ 		C/R method
	//
	/////////////////////////////////////////////////////////////////////////////////////////////////

	public StickerSettingTopView(Context context) {
		this(context, null);
	}

	public StickerSettingTopView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StickerSettingTopView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//		++++ 		layout inflated completed
	//
	/////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		undoButton = (RippleImageView) findViewById(R.id.sticker_undo);
		resetButton = (RippleImageView) findViewById(R.id.sticker_reset);
		originButton = (RippleImageView) findViewById(R.id.sticker_origin);
		
		undoButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		originButton.setOnClickListener(this);
		
		// Reports the press state: ACTION_DOWN sends true, and ACTION_UP or ACTION_CANCEL sends
		// false. Returning false lets the button's own touch handling, including click and ripple,
		// still run.
		originButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent m) {
				if (listener == null) {
					return false;
				}
				if (m.getAction() == MotionEvent.ACTION_DOWN) {
					listener.onOriginPressed(true);
				}
				else if (m.getAction() == MotionEvent.ACTION_UP ||
						m.getAction() == MotionEvent.ACTION_CANCEL) {
					listener.onOriginPressed(false);
				}
				return false;
			}
		});
	}

	public void setOriginVisibility(boolean visible) {
		this.originVisible = visible;
	}

	public void setOneStepBtnShow(boolean b) {
		// Acts only when undo's visibility actually changes, so origin follows undo only on
		// transitions. For example, calling with true twice changes nothing on the second call.
		if (b && undoButton.getVisibility() != View.VISIBLE) {
			undoButton.setVisibility(View.VISIBLE);
			if (originVisible) {
				originButton.setVisibility(View.VISIBLE);
			}
		} else if (!b && undoButton.getVisibility() == View.VISIBLE) {
			undoButton.setVisibility(View.GONE);
			if (originVisible) {
				originButton.setVisibility(View.GONE);
			}
		}
	}
	
	public void setTwoStepBtnShow(boolean b) {
		// Like setOneStepBtnShow, this only acts on a change, but it touches the reset button
		// alone.
		if (b && resetButton.getVisibility() != View.VISIBLE) {
			resetButton.setVisibility(View.VISIBLE);
		} else if (!b && resetButton.getVisibility() == View.VISIBLE) {
			resetButton.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View view) {
		// Clicks before a listener is set are ignored. The origin button falls to the default case
		// because it is reported through the touch listener instead.
		if(listener == null) {
			return;
		}
		
		switch (view.getId()) {
		case R.id.sticker_undo:
			listener.onUndoClick();
			break;
		case R.id.sticker_reset:
			listener.onResetClick();
			break;
		default:
			break;
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//		++++ 		listener
	//
	/////////////////////////////////////////////////////////////////////////////////////////////////
	
	public interface TopTabListener {
		void onUndoClick();
		void onResetClick();
		void onOriginPressed(boolean pressed);
	}
	
	/**
	 * The single receiver, replaced by each setStickerTopTabListener call. While it is null, both
	 * the click and the touch callbacks do nothing.
	 */
	private TopTabListener listener;
	
	public void setStickerTopTabListener(TopTabListener l) {
		this.listener = l;
	}
	
}
