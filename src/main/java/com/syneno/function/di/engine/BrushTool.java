package com.syneno.function.di.engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.android.absbase.utils.DimenUtils;
import com.android.absbase.utils.ScreenUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syneno.R;
import com.syneno.function.di.model.Point;
import com.syneno.function.di.model.TexturedTriangle;

/**
 * Holds the paintbrush position, properties and interaction logic
 */
public class BrushTool implements View.OnClickListener {

	/**
	 * These are called from onClick without a null check, so callback must be assigned before the
	 * first click.
	 */
	public interface ToolCallback {
		/**
		 * Presented when a mask frame is requested, which
		 * is a cursor indicating the brush size and position.
		 *
		 * @param size size of the brush
		 * @param preview preview of the cursor
		 */
		void onMaskFrame(int size, Bitmap preview);

		/**
		 * Presented when a sequence frame is requested, which
		 * is the brush size to interpolate points.
		 *
		 * @param size the brush size
		 * @param preview preview of this size
		 */
		void onSequenceFrame(int size, Bitmap preview);

		/**
		 * Enters move mode
		 */
		void onMoveMode();

		/**
		 * Enters mask mode
		 */
		void onMaskMode();

		/**
		 * Enters mask erasure mode
		 */
		void onEraseMask();

		/**
		 * Enters interpolation mode
		 */
		void onSequenceMode();

		/**
		 * Enters item selection mode
		 */
		void onSelect();

		/**
		 * Enters stabilization mode
		 */
		void onStabilize();

		/**
		 * Requests deletion of the selected items
		 */
		void onDelete();

		/**
		 * Enters zoom mode
		 */
		void onZoom();

	}

	private static BrushTool instance;
	public Activity activity;
	public int radius = 20;
	/**
	 * Sequence size bounds: round(240) = 240 and round(24) = 24 pixels, so the seek bar spans 0 to
	 * 216.
	 */
	public static final int MAX_SIZE = Math.round(0.25F * 960);
	public static final int MIN_SIZE = Math.round(0.025F * 960);
	private static final int DEFAULT_SIZE = Math.round(64);
	public int sequenceSize = DEFAULT_SIZE;
	public int limit = 10000;
	// 0 none, 1 movement, 2 stabilization, 3 mask, 4 selection, 5 sequence, 6 mask erase, 7 zoom
	public int mode = 0;
	private BrushLayer mLayer;
	private Paint fillPaint, strokePaint, dashPaint;
	private static float strokeWidth = 4;
	public FloatingActionButton fab;
	private int alpha = 150;
	private boolean enabled = true, eraseMode = false, showCursor = false, showRect = false;

	/**
	 * Selection tolerance per unit of brush size: a size of 2 gives twice 10 dp, in pixels.
	 */
	private double scaleFactor = ScreenUtils.dpToPx(10);

	private RelativeLayout sizePanel, modePanel;

	private SeekBar sizeSeekBar;

	/**
	 * -1 means no button has been highlighted yet. selectButton reads it only when mode is not 0.
	 */
	private int selectedButtonId = -1;
	private float touchX, touchY;
	private int accentColor;
	private boolean active = false;
	public ToolCallback callback;
	private Point startPoint, endPoint;

	private BrushTool() {
		accentColor = DimenUtils.getColor(R.color.colorAzulPadrao);
	}

	/**
	 * Gets the instance of the brush tool, resetting it to its defaults.
	 */
	public static BrushTool getInstance() {
		// Every call runs reset, which replaces the mask layer and drops any painted mask. mode,
		// radius and sequenceSize are not reset.
		if (instance == null)
			instance = new BrushTool();
		instance.reset();
		return instance;
	}


	/**
	 * Resets the tool to its default values and properties.
	 */
	public void reset() {
		// A new layer replaces the old one, so the previous mask bitmap is no longer reachable
		// from this tool.
		mLayer = new BrushLayer();
		dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dashPaint.setFilterBitmap(true);
		dashPaint.setStyle(Paint.Style.STROKE);
		dashPaint.setColor(Color.WHITE);
		dashPaint.setStrokeWidth(strokeWidth);

		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setFilterBitmap(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.WHITE);
		strokePaint.setStrokeWidth(strokeWidth);

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setFilterBitmap(true);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAlpha(mLayer.getAlpha());
		fillPaint.setColor(mLayer.getColor());

		mLayer.clear();
		mLayer.setAlpha(alpha);
		active = false;
	}

	/**
	 * The old button's look is restored only when mode is not 0, since selectedButtonId is -1
	 * until a first selection.
	 */
	private void selectButton(int buttonId) {
		ImageButton button = (ImageButton) activity.findViewById(buttonId);
		if (mode != 0) {
			ImageButton oldButton = (ImageButton) activity.findViewById(selectedButtonId);

			oldButton.setBackground(DimenUtils.getDrawable(R.drawable.rounderbutton_border));
			oldButton.setColorFilter(DimenUtils.getColor(R.color.colorIconButtons));

		}


		button.setBackground(DimenUtils.getDrawable(R.drawable.rounderbutton_border_selected));

		button.setColorFilter(DimenUtils.getColor(R.color.colorIconButtonsSelected));

		selectedButtonId = buttonId;

	}

	@SuppressLint("RestrictedApi")
	@Override
	public void onClick(View v) {
		// Every click first hides both panels and the fab. Each branch then shows only what its
		// mode needs.
		sizePanel.setVisibility(View.INVISIBLE);
		modePanel.setVisibility(View.INVISIBLE);
		fab.setVisibility(View.INVISIBLE);

		// Cleared here so that only the erase-mask branch leaves it set.
		eraseMode = false;
		int id = v.getId();
		// Delete leaves the mode and the highlighted button unchanged.
		if(id == R.id.btDelete){
			callback.onDelete();
			setFabVisible(false);
		}else if (id == R.id.btMovimento) {
			deselectAll();
			selectButton(v.getId());
			deactivate();
			mode = 1;
			callback.onMoveMode();
		} else if (id == R.id.btMovSequence) {
			deselectAll();
			selectButton(v.getId());
			deactivate();
			mode = 5;
			sizePanel.setVisibility(View.VISIBLE);
			// Progress is offset by MIN_SIZE: progress 0 is 24 px and 216 is 240 px. The default
			// 64 shows as 40.
			sizeSeekBar.setMax(MAX_SIZE - MIN_SIZE);
			sizeSeekBar.setProgress(sequenceSize - MIN_SIZE);

			callback.onSequenceMode();
			callback.onSequenceFrame(sequenceSize, createSizePreview());
		} else if (id == R.id.btEstabilizar) {
			deselectAll();
			selectButton(v.getId());
			deactivate();
			mode = 2;
			callback.onStabilize();
		} else if (id == R.id.btSelect) {
			deselectAll();
			selectButton(v.getId());
			deactivate();
			mode = 4;
			callback.onSelect();
		}else if (id == R.id.btZoom) {
			// Unlike the other modes, zoom keeps the current point selection.
			selectButton(v.getId());
			deactivate();
			mode = 7;
			callback.onZoom();
		} else if (id == R.id.btMask) {
			deselectAll();
			selectButton(v.getId());
			deactivate();
			mode = 3;
			sizePanel.setVisibility(View.VISIBLE);
			// The mask radius runs from 3 to 100 as progress 0 to 97; the starting radius 20 shows
			// as 17.
			sizeSeekBar.setMax(100 - 3);
			sizeSeekBar.setProgress(radius - 3);

			callback.onMaskMode();
			// The mode is set before the cursor is built, because createCursorBitmap picks red for
			// mode 3 and green otherwise.
			callback.onMaskFrame(getRadius(), createCursorBitmap());

		} else if (id == R.id.btApagarMascara) {
			deselectAll();
			selectButton(v.getId());
			deactivate();
			eraseMode = true;
			mode = 6;
			sizePanel.setVisibility(View.VISIBLE);
			sizeSeekBar.setMax(100 - 3);
			sizeSeekBar.setProgress(radius - 3);

			callback.onEraseMask();
			callback.onMaskFrame(getRadius(), createCursorBitmap());
		} else {
			// Any other view only resets mode to 0. The highlighted button keeps its look, and the
			// next selectButton skips restoring it.
			mode = 0;
		}
	}

	/**
	 * Toggles the selection rect visibility
	 */
	public void setSelecting(boolean visible) {
		showRect = visible;
	}

	/**
	 * Toggles the mask cursor visibility
	 */
	public void setDrawing(boolean visible) {
		showCursor = visible;
	}

	/**
	 * Removes the selection from all points, marking them as unselected.
	 */
	@SuppressLint("RestrictedApi")
	public void deselectAll() {
		EditorEngine.points.visitAll(new EditorEngine.PointVisitor() {
			@Override
			public void visit(Point point) {
				point.setSelected(false);
			}
		});
	}

	/**
	 * Tries to find a point under the brush, marking it as selected.
	 * Returns null if no point is found or marked as hidden/selected
	 *
	 * @param start initial drag point
	 * @param end end drag point
	 * @param size size of the brush
	 * @return the point found or null if there's no point under the brush or its hidden/selected
	 */
	public Point selectPoint(Point start, Point end, float size) {
		// Stored so that drawOverlay can draw the dashed selection rectangle between the drag
		// ends.
		startPoint = start;
		endPoint = end;

		double sizeFactor = size * scaleFactor;
		// Only drags no longer than the tolerance select anything, so long drags select nothing.
		if (start.distanceTo(end) <= sizeFactor) {
			// The first visible match in getAll order wins, so at most one point is selected per
			// call.
			for (Point p : EditorEngine.points.getAll()) {
				if (p.isVisible()
					&& (start.isNear(p, sizeFactor) ||
							p.contains(end.getX(), end.getY(), (float) sizeFactor)))
				{
					p.setSelected(true);
					return p;
				}
			}
		}

		return null;
	}

	/**
	 * Tries to find a point under the brush, marking it as selected.
	 * Returns null if no point is found or marked as hidden/selected
	 *
	 * @param start initial drag point
	 * @param end end drag point
	 * @param size size of the brush
	 * @param shadow whether only static points or only non-static points are searched
	 * @return the point found or null if there's no point under the brush or its hidden/selected
	 */
	public Point findPoint(Point start, Point end, float size, boolean shadow) {
		startPoint = start;
		endPoint = end;

		double sizeFactor = size * scaleFactor;

		if (start.distanceTo(end) <= sizeFactor) {
			for (Point p : EditorEngine.points.getAll()) {

				// When shadow is true, only static points are candidates; otherwise only
				// non-static ones.
				boolean togglingTrue = (shadow)? p.isStatic() : !p.isStatic();

				if (p.isVisible() && togglingTrue
					&& (start.isNear(p, sizeFactor) ||
							p.contains(end.getX(), end.getY(), (float) sizeFactor)))
				{
					p.setSelected(true);
					return p;
				}
			}
		}

		return null;
	}

	/**
	 * Clears a circle from the mask, returning the part of the mask that was under it
	 *
	 * @param x center of the circle
	 * @param y center of the circle
	 * @param scale scale of the frame
	 * @return the removed part of the mask, or null if there is no mask
	 */
	public Bitmap eraseMask(float x, float y, float scale) {
		// Stored so that drawOverlay centres the cursor circle on the last touch.
		touchX = x;
		touchY = y;
		return mLayer.keepCircle(x, y, scale);
	}

	/**
	 * Paints a circle into the mask, returning the part of the circle that was not masked yet
	 *
	 * @param x center of the circle
	 * @param y center of the circle
	 * @param scale scale of the frame
	 * @return the newly masked part of the circle
	 */
	public Bitmap paintMask(float x, float y, float scale) {
		touchX = x;
		touchY = y;
		return mLayer.eraseCircle(x, y, scale);
	}

	/**
	 * Draws the brush visual elements onto the target bitmap
	 *
	 * @param dstBitmap the bitmap to apply the elements
	 * @param scale the scale of the view
	 */
	public void drawOverlay(Bitmap dstBitmap, float scale) {
		mLayer.drawOnto(dstBitmap);

		// Point size (affected by zoom)
		Canvas tempCanvas = new Canvas(dstBitmap);
		// The outline is thinned as zoom grows but never below half: scale 4 gives max(1, 2) = 2,
		// and scale 0.5 gives 8.
		float outlineWidth = Math.max(BrushTool.strokeWidth / scale, BrushTool.strokeWidth / 2f);

		// Paint dashes on the canvas
		if (startPoint != null && endPoint != null && showRect) {
			// Dash lengths are divided by scale so the dashes keep their on-screen length at any
			// zoom.
			dashPaint.setPathEffect(
					new DashPathEffect(new float[] {
							TexturedTriangle.dashLength / scale,
							TexturedTriangle.dashLength * 2f / scale},
							0f));
			dashPaint.setStrokeWidth(outlineWidth);
			tempCanvas.drawRect(startPoint.getX(), startPoint.getY(), endPoint.getX(), endPoint.getY(), dashPaint);
		}

		// Paint mask editing circle
		if (showCursor) {
			strokePaint.setStrokeWidth(outlineWidth);
			// The radius is in screen pixels; dividing by scale converts it to bitmap coordinates.
			tempCanvas.drawCircle(touchX, touchY, getRadius() / scale, strokePaint);
		}
	}

	/**
	 * Sets the prepared mask layer bitmap, or clears the mask when null
	 */
	public void setBitmap(Bitmap maskPrepared) {
		// A null argument removes the mask. Otherwise the layer keeps its own copy, so later
		// strokes do not change the caller's bitmap.
		if (maskPrepared == null)
			mLayer.clear();
		else
			mLayer.setBitmap(maskPrepared);
	}

	/**
	 * Holds the mask bitmap. A null bitmap means no mask; painting creates one at the engine size.
	 */
	private class BrushLayer {
		private float blurSize = 0.1f;
		private BlurMaskFilter softFilter = new BlurMaskFilter(blurSize, BlurMaskFilter.Blur.NORMAL);
		public Bitmap bitmap;
		private Canvas canvas;
		private Paint maskPaint, tmpPaint;

		protected BrushLayer() {
			maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			tmpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			tmpPaint.setAntiAlias(true);
			tmpPaint.setFilterBitmap(true);
			tmpPaint.setStyle(Paint.Style.FILL);
			tmpPaint.setAlpha(150);
			tmpPaint.setColor(Color.RED);
			tmpPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
			tmpPaint.setMaskFilter(softFilter);

			maskPaint.setStyle(Paint.Style.FILL);
			maskPaint.setFilterBitmap(true);
			maskPaint.setColor(Color.RED);
			maskPaint.setMaskFilter(softFilter);
		}

		/**
		 * Sets a copy of this bitmap as the mask
		 */
		public void setBitmap(Bitmap maskedBitmap) {
			// The copy must be mutable, because a Canvas cannot be created on an immutable bitmap.
			bitmap = maskedBitmap.copy(Bitmap.Config.ARGB_8888, true);
			canvas = new Canvas(bitmap);
		}

		/**
		 * Creates the blur filter to display the mask
		 *
		 * @param scale current view scale
		 * @return the new blur filter
		 */
		public BlurMaskFilter createBlurFilter(float scale) {
			// Blur is a tenth of the radius in bitmap units: radius 20 at scale 2 gives 1.0. The
			// scale must not be 0.
			return new BlurMaskFilter(
					(1f / scale) * BrushTool.getRadius() * blurSize,
					BlurMaskFilter.Blur.NORMAL);
		}

		/**
		 * Draw this mask into the target bitmap
		 *
		 * @param dstBitmap the bitmap to apply the elements
		 */
		public void drawOnto(Bitmap dstBitmap) {
			// tmpPaint carries the display alpha and SRC_OVER, so the mask is shown translucent
			// over the image.
			if (bitmap != null)
				new Canvas(dstBitmap).drawBitmap(bitmap, 0, 0, tmpPaint);
		}

		/**
		 * Paints a circle into the mask, creating the mask if needed
		 *
		 * @param x center
		 * @param y center
		 * @param scale scale of the brush
		 * @return the part of the circle that was not masked before
		 */
		public Bitmap eraseCircle(float x, float y, float scale) {

			// Only painting creates the mask; keepCircle returns null instead.
			if (bitmap == null) {
				bitmap = Bitmap.createBitmap(
						EditorEngine.getWidth(),
						EditorEngine.getHeight(),
						Bitmap.Config.ARGB_8888);
				canvas = new Canvas(bitmap);
			}

			// Creates and applies the filter
			maskPaint.setMaskFilter(createBlurFilter(scale));

			// Create the new bitmap
			Bitmap bufferBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
					Bitmap.Config.ARGB_8888);

			Canvas bufferCanvas = new Canvas(bufferBitmap);

			maskPaint.setXfermode(null);
			bufferCanvas.drawCircle(x, y, (BrushTool.getRadius() * (1f/scale)), maskPaint);

			maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			// DST_OUT removes the already masked pixels from the buffer, leaving only the new
			// part. This must run before the circle is added to the mask, or the buffer would end
			// up empty.
			bufferCanvas.drawBitmap(bitmap, 0, 0, maskPaint);
			maskPaint.setXfermode(null);
			canvas.drawCircle(x, y, (BrushTool.getRadius() * (1f/scale)), maskPaint);

			return bufferBitmap;
		}

		/**
		 * Clears a circle from the mask
		 *
		 * @param x center
		 * @param y center
		 * @param scale scale of the brush
		 * @return a bitmap with the part of the mask that was inside the circle, or null if there is no mask
		 */
		public Bitmap keepCircle(float x, float y, float scale) {
			if (bitmap == null)
				return null;

			Bitmap bufferBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
					Bitmap.Config.ARGB_8888);

			Canvas bufferCanvas = new Canvas(bufferBitmap);

			maskPaint.setMaskFilter(createBlurFilter(scale));

			maskPaint.setXfermode(null);
			bufferCanvas.drawCircle(x, y, BrushTool.getRadius() * (1f / scale), maskPaint);
			// DST_IN keeps only the mask pixels that lie inside the circle.
			maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			bufferCanvas.drawBitmap(bitmap, 0, 0, maskPaint);
			// CLEAR erases the circle from the mask. It runs after the buffer has captured the
			// removed part.
			maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			canvas.drawCircle(x, y, BrushTool.getRadius() * (1f / scale), maskPaint);

			return bufferBitmap;
		}

		/**
		 * Returns the current selected mask color
		 *
		 * @return int rgb color value
		 */
		public int getColor() {
			return tmpPaint.getColor();
		}

		public void setAlpha(int alpha) {
			tmpPaint.setAlpha(alpha);
		}

		public int getAlpha() {
			return tmpPaint.getAlpha();
		}

		/**
		 * Only drops the reference; the next painted circle starts a fresh, empty mask.
		 */
		public void clear() {
			if (bitmap != null)
				bitmap = null;
		}

	}

	public static Bitmap getMaskBitmap() {
		if (instance != null)
			return instance.mLayer.bitmap;
		return null;
	}

	/**
	 * Gets the current sequence interpolation size
	 *
	 * @return an int representing the size in pixels
	 */
	public int getSize() {
		return sequenceSize;
	}

	/**
	 * Gets the current mask size
	 *
	 * @return an int representing the size in pixels
	 */
	public static int getRadius() {
		// Reads the static instance without a check, so getInstance must have run first.
		return instance.radius;
	}

	/**
	 * Gets the current tool mode
	 *
	 * @return the mode number
	 */
	public int getToolMode() {
		return mode;
	}

	/**
	 * Is the brush tool active
	 *
	 * @return true if it is active, false otherwise
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * Marks the brush tool as inactive
	 */
	public void deactivate() {
		active = false;
	}

	/**
	 * Marks the brush tool as active
	 */
	public void activate() {
		active = true;
	}

	/**
	 * Creates a preview of the current size set
	 * @return the bitmap
	 */
	public Bitmap createSizePreview() {
		// Width sequenceSize + 10 leaves a 5 px margin on each side: size 64 gives a 74 x 10
		// bitmap with a line from x 5 to x 69.
		Bitmap preview = Bitmap.createBitmap(sequenceSize + 10, 10, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(preview);
		Point shadow = new Point(5, 5, sequenceSize + 5, 5);
		shadow.draw(canvas, 255, 1f);
		shadow.draw(canvas, 255, 1f, false, null);
		return preview;
	}

	/**
	 * Creates the mask cursor preview
	 * @return the bitmap
	 */
	public Bitmap createCursorBitmap() {
		// The side is 2 × radius + 2 × strokeWidth so the outline fits: radius 20 gives 48 px.
		Bitmap cursor = Bitmap.createBitmap(Math.round(getRadius() * 2f + strokeWidth * 2f), Math.round(getRadius() * 2f + strokeWidth * 2f), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cursor);

		strokePaint.setStrokeWidth(strokeWidth);

		if (mode == 3)
			fillPaint.setColor(Color.RED);
		else
			fillPaint.setColor(Color.GREEN);

		canvas.drawCircle(Math.round(cursor.getWidth() / 2f),
				Math.round(cursor.getHeight() / 2f),
				getRadius(),
				fillPaint);
		canvas.drawCircle(Math.round(cursor.getWidth() / 2f),
				Math.round(cursor.getHeight() / 2f),
				getRadius(),
				strokePaint);
		return cursor;
	}

	/**
	 * 150 matches the default alpha when no instance exists.
	 */
	public static int getAlpha() {
		if (instance == null)
			return 150;
		return instance.alpha;
	}

	public static int getColor() {
		if (instance == null)
			return Color.RED;
		return instance.mLayer.getColor();
	}

	@SuppressLint("RestrictedApi")
	public void setFabVisible(boolean visible) {
		this.fab.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

}
