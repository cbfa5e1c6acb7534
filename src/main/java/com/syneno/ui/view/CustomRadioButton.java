/*
 * Draws a radio button as either a coloured circle or a bitmap, replacing the platform's own
 * drawing. init reads colour, type, image resource and a circle flag from XML attributes, and the
 * setters change those fields later. onDraw picks the mode from type: -1 with the circle flag
 * draws a dot plus ring when checked or a full disc when not, and 0 stretches the bitmap over the
 * view. Some setters redraw at once, while the others take effect on the next redraw.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

import com.android.absbase.AppContext;
import com.android.absbase.utils.ScreenUtils;
import com.syneno.R;

public class CustomRadioButton extends RadioButton {

	/**
	 * Three dp are turned into pixels once, when the class loads, through the application context,
	 * so the static block below can use the value.
	 */
	public static final int STROKE_WIDTH_PX = ScreenUtils.dpToPx(AppContext.get(),
			3.0F);
	private static Paint overlayPaint;
	private static Paint accentStrokePaint;
	/**
	 * These are static and shared by all instances, so onDraw sizes them once from the first view
	 * that draws.
	 */
	private static Rect outerBounds;
	private static Rect innerBounds;
	private boolean circleEnabled;
	private Paint fillPaint = new Paint();
	private Paint circlePaint;
	private int color = -16777216;
	private int type = 0;
	private int image = -1;
	/**
	 * Zero means not yet computed; onDraw sets it to 2 dp the first time it draws a circle.
	 */
	private float ringStrokeWidth;
	private Bitmap bitmap;
	private Rect bitmapBounds;

	public CustomRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public CustomRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	public int getType() {
		return type;
	}

	public int getImage() {
		return image;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.postInvalidate();
	}

	public void setType(int type) {
		this.type = type;
	}

	public CustomRadioButton(Context context) {
		this(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// Attributes are read by styleable index, so indices 0 to 3 must match the order of the
		// CustomRadioButton styleable. Type defaults to -1 (circle mode) and the circle flag
		// defaults to true.
		final TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.CustomRadioButton);
		color = ta.getColor(3,
				-1287300508);
		type = ta.getInt(2, -1);
		image = ta.getResourceId(1, -1);
		bitmap = BitmapFactory.decodeResource(getResources(), image);
		circleEnabled = ta.getBoolean(0, true);
		circlePaint = new Paint();
		circlePaint.setColor(color);
		circlePaint.setStyle(Paint.Style.FILL);
		circlePaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		// Recycle only after every value is read, because the TypedArray goes back to a shared
		// pool.
		ta.recycle();
	}

	/**
	 * Unlike setColor, this also updates circlePaint, which onDraw uses for circles, but it does
	 * not trigger a redraw.
	 */
	public void setColorValue(int color) {
		this.color = color;
		circlePaint.setColor(this.color);
	}

	public void setColorType(int type) {
		this.type = type;
	}

	public void setColorImage(int image) {
		this.image = image;
		this.bitmap = BitmapFactory.decodeResource(this.getResources(),
				this.image);
	}

	public void setColorImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setColorCircle(boolean enabled) {
		circleEnabled = enabled;
	}

	static {
		// Runs once at class load, so these paints are shared by every instance.
		if (accentStrokePaint == null) {
			accentStrokePaint = new Paint();
			accentStrokePaint.setColor(AppContext
					.get().getResources().getColor(R.color.accent_color));
			accentStrokePaint.setStrokeJoin(Paint.Join.ROUND);
			accentStrokePaint.setStrokeWidth(STROKE_WIDTH_PX);
			accentStrokePaint.setStyle(Paint.Style.STROKE);
			accentStrokePaint.setAntiAlias(true);
		}

		if (overlayPaint == null) {
			overlayPaint = new Paint();
			overlayPaint.setColor(4545124);
			overlayPaint.setStyle(Paint.Style.FILL);
			overlayPaint.setAntiAlias(true);
			overlayPaint.setAlpha(179);
		}
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is never called, so the standard button and its text are not drawn; only
		// the two modes below paint anything.
		int baseViewWidth = this.getWidth();
		int baseViewHeight = this.getHeight();
		if (innerBounds == null) {
			innerBounds = new Rect(2, 2, baseViewWidth - 2, baseViewHeight - 2);
		}

		if (outerBounds == null) {
			outerBounds = new Rect(0, 0, baseViewWidth - 1, baseViewHeight - 1);
		}
		// type -1 draws a colour circle when enabled, type 0 draws the bitmap
		if (this.type == -1 && circleEnabled) {
			float cx = (float) (baseViewWidth / 2);
			float cy = (float) (baseViewHeight / 2);
			float r1 = (float) (baseViewWidth / 4);

			if (ringStrokeWidth == 0) {
				ringStrokeWidth = ScreenUtils.dpToPxF(2.0F);
			}
			if (isChecked()) {
				// The style is set before every fill because the same paint is left in STROKE
				// after the checked ring is drawn.
				circlePaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(cx, cy, r1, circlePaint);
				circlePaint.setStyle(Paint.Style.STROKE);
				circlePaint.setStrokeWidth(ringStrokeWidth);
				// A radius of (width - stroke) / 2 puts the ring's outer edge on the view edge:
				// width 100 px and stroke 6 px give radius 47, which reaches 47 + 3 = 50.
				canvas.drawCircle(cx, cy, (baseViewWidth - ringStrokeWidth) / 2,
						circlePaint);
			} else {
				// The unchecked disc uses radius width / 2 with integer division, so a width of
				// 101 gives 50.
				final float radius1 = cx;
				circlePaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(cx, cy, radius1, circlePaint);
			}
		} else if (this.type == 0
				&& this.bitmap != null) {
			// The Rect is reused across draws, and only its right and bottom follow the current
			// size.
			if (bitmapBounds == null) {
				bitmapBounds = new Rect(0, 0, baseViewWidth, baseViewHeight);
			} else {
				bitmapBounds.right = baseViewWidth;
				bitmapBounds.bottom = baseViewHeight;
			}
			// A null source rect and null paint stretch the whole bitmap over the view.
			canvas.drawBitmap(this.bitmap, null, bitmapBounds, null);
		}
	}

}
