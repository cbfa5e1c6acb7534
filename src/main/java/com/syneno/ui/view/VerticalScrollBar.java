/*
 * Implements a vertical drag thumb whose top margin and integer progress are two forms of one
 * position. Touches on the thumb record the starting raw Y and margin, turn later moves into a
 * clamped margin via moveTo, and report drag start, drag end and progress to a ScrollBarListener.
 * setProgress maps progress back to a margin from the current measured heights, so it places the
 * thumb correctly only after layout. The side label grows or shrinks through a 240 ms width
 * animation, and a Handler message delivered after the animation sets its text or hides it.
 */
package com.syneno.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syneno.R;
import com.syneno.utils.TouchConfig;
import com.syneno.utils.ViewUtils;

public class VerticalScrollBar extends RelativeLayout {

	/**
	 * onProgressChanged is sent only from drag moves, with fromUser true; setProgress called from
	 * code is not reported.
	 */
	public static abstract class ScrollBarListener {

		private boolean active = false;
		
		public boolean getActive() {
			return active;
		}
		
		public void setActive(boolean active) {
			this.active = active;
		}
		
		abstract public void onProgressChanged(VerticalScrollBar seekBar, int progress, boolean fromUser);

		abstract public void onDragStart(VerticalScrollBar seekBar);

		abstract public void onDragEnd(VerticalScrollBar seekBar);
	}

	private ViewGroup thumb;
	private TextView label;
	private ImageView indicator;
	private ScrollBarListener listener;
	private int max = 100;
	private int progress = 0;
	/**
	 * Captured at touch down; raw Y is screen-based, so it does not shift as the thumb itself
	 * moves.
	 */
	private float startMargin;
	private float touchStartY;

	private int padding;
	private boolean textVisible = false;
	private Handler handler;

	public VerticalScrollBar(Context context) {
		super(context);
		initView();
	}

	public VerticalScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.scrollbar_layout, this, true);
		thumb = (ViewGroup)findViewById(R.id.layout);
		label = (TextView)findViewById(R.id.tv);
		ViewUtils.applyTypeface(label);
		indicator = (ImageView)findViewById(R.id.iv);
		textVisible = false;
		label.setVisibility(GONE);

		// Pinned to the top right, the thumb's top margin alone sets its vertical position.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)thumb.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		params.height = getContext().getResources().getDimensionPixelSize(R.dimen.gallery_scroll_bar_height);
		thumb.setLayoutParams(params);

		thumb.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:

						touchStartY = event.getRawY();
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)thumb.getLayoutParams();
						startMargin = params.topMargin;
						
						beginDrag();
						break;
					case MotionEvent.ACTION_CANCEL:
						endDrag();
						break;
					case MotionEvent.ACTION_UP:
						endDrag();
						break;
					case MotionEvent.ACTION_MOVE:
						int deltaMove = (int)Math.abs(event.getRawY() - touchStartY);
						// ignore moves below the touch threshold
						if(deltaMove >= TouchConfig.MOVE_THRESHOLD){
							
							// Uses the whole offset from touch down rather than per-event steps,
							// so rounding does not accumulate.
							moveTo(startMargin + event.getRawY() - touchStartY);
						}
						
						break;
				}

				// Consuming every event keeps move and up events coming to this thumb after down.
				return true;
			}
		});

		padding = getContext().getResources().getDimensionPixelSize(R.dimen.gallery_scroll_bar_padding);

		initHandler();
	}
	
	private void initHandler(){
		// Bound to the looper of the constructing thread, where delayed show and hide messages
		// arrive.
		handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == hideMessage) {
					label.setWidth(0);
					label.setVisibility(View.GONE);
					textVisible = false;
				} else if (msg.what == showMessage) {
					textVisible = true;
					label.setText(msg.obj == null ? null : msg.obj.toString());
				}
			}
		};
	}

	/**
	 * Clamps a proposed margin to the track and converts it to progress. For a 1000 px bar and 100
	 * px thumb the track is 900, so margin 450 gives 100 * 0.5 = 50.
	 */
	private void moveTo(float margin) {

		int height = getHeight();
		int h = thumb.getHeight();

		// Local max is the track length in pixels and shadows the progress max field, which is
		// read through getMax.
		int max = height - h;
		if(margin < 0)
			margin = 0;
		if(margin > max)
			margin = max;


		// The cast truncates, and setProgress then recomputes the margin, snapping the thumb to a
		// progress step.
		int progress = (int)(getMax() * (margin * 1.0f / max));
		setProgress(progress);

		if(listener != null)
			listener.onProgressChanged(this, progress, true);
	}

	/**
	 * Sets the maximum progress amount.
	 */
	public void setMax(int max) {
		this.max = max;
	}

	/**
	 * Returns the maximum possible progress amount.
	 */
	public int getMax() {
		return this.max;
	}

	/**
	 * Sets the progress.
	 */
	public void setProgress(int progress) {

		this.progress = progress;
		int height = getHeight();
		int h = thumb.getHeight();

		int max = height - h;
		// Rounds to the nearest pixel: progress 50 of 100 on a 900 px track gives 450.5, stored as
		// 450.
		int margin = (int)(progress * 1.0f / getMax() * max + 0.5f);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)thumb.getLayoutParams();
		// Progress above max would push the thumb past the track end, so the margin is capped at
		// the track length.
		params.topMargin = Math.min(max, margin);
		thumb.setLayoutParams(params);

	}


	/**
	 * Return the current progress.
	 */
	public int getProgress() {
		return progress;
	}

	/**
	 * Called when the user has started dragging the slider handle.
	 */
	void beginDrag() {
		if (listener != null) {
			listener.onDragStart(this);
		}

		if(indicator != null){
			indicator.setVisibility(View.GONE);
		}
	}

	/**
	 * Called when the user has released the slider handle.
	 */
	void endDrag() {
		if (listener != null) {
			listener.onDragEnd(this);
		}
		
		if(indicator != null){
			indicator.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Set the listener to be called when the progress changes.
	 */
	public void setOnScrollBarChangeListener(ScrollBarListener listener) {
		this.listener = listener;
	}
	
	public void showLabel(boolean shown, final String text){

		if(shown){
			// The label starts empty at width 0 and widens to the measured text width plus
			// padding.
			int width = (int)(label.getPaint().measureText(text) + 0.5f);
			width += padding;
			final int labelWidth = width;

			label.setText(null);
			label.setWidth(0);
			label.setVisibility(View.VISIBLE);
			// Pending show or hide messages are dropped, so only the latest call decides the final
			// state.
			label.post(new Runnable() {

				@Override
				public void run() {
					ObjectAnimator.ofInt(label, "width", 0, labelWidth).setDuration(animDuration).start();

					handler.removeMessages(showMessage);
					handler.removeMessages(hideMessage);

					Message msg = Message.obtain(handler, showMessage);
					msg.obj = text;

					// The text appears, and textVisible turns true, only once the widening has
					// finished.
					handler.sendMessageDelayed(msg, animDuration);
				}
			});



		}
		else{
			label.post(new Runnable() {

				@Override
				public void run() {
					label.setText(null);
					int origin = label.getWidth();
					// Shrinks from the current width, so hiding during a show starts from the
					// partial width.
					ObjectAnimator.ofInt(label, "width", origin, 0).setDuration(animDuration).start();

					handler.removeMessages(showMessage);
					handler.removeMessages(hideMessage);
					handler.sendEmptyMessageDelayed(hideMessage, animDuration);
				}
			});

		}
	}

	/**
	 * Changes only when a delayed message runs, so it lags showLabel by the animation time.
	 */
	public boolean getTextViewVisible() {
		return this.textVisible;
	}

	/**
	 * Applies text and width at once, with no animation; a pending show message can still replace
	 * the text.
	 */
	public void setText(String text) {
		int width = (int)(this.label.getPaint().measureText(text) + 0.5f);
		width += padding;
		this.label.setText(text);
		this.label.setWidth(width);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	/**
	 * Animation length in milliseconds, also used as the message delay; the two codes tell the
	 * handler which final state to apply.
	 */
	private final int animDuration = 240;
	private final int hideMessage = 200;
	private final int showMessage = 201;
}
