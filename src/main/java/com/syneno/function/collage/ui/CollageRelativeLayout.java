/*
 * Lays out a photo collage as one child view per polygon segment of a Contour template. The cells
 * are fitted into an aspect-ratio area (allChildRect) centred in the view and kept in step with
 * the source bitmaps, their BitmapBeans, the corner and gap sliders, and a colour, bitmap or GIF
 * background. Until the first layout pass sets laidOut, most setters only store their inputs;
 * refreshViewRect then calls rebuildCollage, and later size or ratio changes go through
 * relayoutCollage. Child index i, segment i, sourceBitmaps index i and bitmapBeans index i
 * describe the same cell, and rebuildCollage adds the drag-point overlay after the cells. Touches
 * pass through onTouch and then CollageTouchHandler, whose callbacks step through touchState to
 * select, transform, scale, drag template edges or swap cells; renderCollage and getVideoConfigs
 * turn the layout into output data.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import kotlin.Pair;
import com.android.absbase.utils.AdUtils;
import com.syneno.bean.BitmapBean;
import com.syneno.db.bean.BackgroundItem;
import com.syneno.function.adjust.FilterAdjustItem;
import com.syneno.function.collage.CollageTouchHandler;
import com.syneno.function.collage.layout.AspectRatio;
import com.syneno.function.collage.layout.Contour;
import com.syneno.function.collage.layout.CornerPath;
import com.syneno.function.collage.layout.DragPoint;
import com.syneno.function.collage.layout.Polygon;
import com.syneno.function.collage.layout.state.CropState;
import com.syneno.function.ScreenUtils;
import com.syneno.settings.Settings2;
import com.syneno.settings.ImageState;
import com.syneno.ui.view.TextureVideoView;
import com.syneno.utils.ViewUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class CollageRelativeLayout extends RelativeLayout
		implements View.OnTouchListener, CollageTouchHandler.CollageListener {
	private Context context;
	private AspectRatio ratio;
	/**
	 * Current template; setTemplet stores contour.copy() here, and drag-point edits in onTouch
	 * change its segments in place.
	 */
	private Contour templet;
	/**
	 * Filled only while null, so across several setTemplet calls it keeps the template that was
	 * active before the first of them, until restoreTemplet or clearLastTemplet empties it.
	 */
	private Contour lastTemplet;                // 记录上一次模板
	/**
	 * Reused output buffer. renderCollage and getCollageColorBg allocate it only when null, and
	 * both layout rebuilds null it so the next render allocates at the current output size.
	 */
	private Bitmap collageBitmap;
	private boolean templateHidden = false; // 是否隐藏模板线

	private Bitmap bgBitmap;
	private BackgroundItem backgroundBean;
	private BackgroundItem backgroundBeanBackup; // 以前暂存的背景
	/**
	 * While true, the next non-null setBackgroundBean copies the current bean into
	 * backgroundBeanBackup and turns this off; clearBackgroundBackup turns it back on.
	 */
	private boolean canSaveBgBean = true;     // 控制暂存的时机
	private BitmapBean bgBitmapBean;
	private CollageActionListener activityCallback;

	private Paint fillPaint;
	/**
	 * Bounds of this view as reported by ViewUtils.getViewRect; a change to it is what makes
	 * refreshViewRect rebuild or relayout.
	 */
	private RectF viewRect;
	/**
	 * Area of viewRect that matches the aspect ratio, centred on the longer axis; every cell rect,
	 * path and touch coordinate is measured relative to its left and top.
	 */
	private RectF allChildRect;
	/**
	 * Whole-pixel bounds of each segment in view coordinates, refilled in segment order by every
	 * full layout pass.
	 */
	private ArrayList<RectF> cellRects;

	/**
	 * Parallel to sourceBitmaps and to the template segments; swapBitmapBeans and replaceBitmap
	 * keep the two lists in the same order.
	 */
	private ArrayList<BitmapBean> bitmapBeans = new ArrayList<BitmapBean>();
	private ArrayList<Bitmap> sourceBitmaps;

	private DragPointView dragPointView;
	/**
	 * Drag points of the selected cell at the current gap (distanceProgress); baseDragPoints holds
	 * the same points at gap 0, matched by index, so a touch on a shown point can be mapped back
	 * to the unshrunk geometry.
	 */
	private List<DragPoint> dragPoints;
	private List<DragPoint> baseDragPoints;

	/**
	 * When true every cell takes index 0 of sourceBitmaps and bitmapBeans instead of its own
	 * index.
	 */
	private boolean singleBitmapMode = false;
	private int roundProgress = 0;
	private int distanceProgress = 0;
	/**
	 * Snapshot of the slider values taken by the first setRoundProgress or setDistanceProgress
	 * after resetProgress; -1 means nothing saved and restoreProgress skips it.
	 */
	private int prevRoundProgress;
	private int prevDistanceProgress = 0;
	/**
	 * Shared by both progress setters, so only whichever of them runs first after resetProgress
	 * takes the snapshot.
	 */
	private boolean firstProgressChange = true;
	/**
	 * Picks the backdrop in onDraw and renderCollage: true uses bgColor, false uses the fillPaint
	 * shader over white.
	 */
	private boolean bgIsColor = true;
	private int bgColor;
	private final int modeNone = 0;
	private final int modeOne = 1;
	private final int modeTwo = 2;
	private final int modeThree = 3;
	private final int modeFive = 5;
	/**
	 * Touch state: 1 after a single-finger down on a cell, 2 after a two-finger down, 3 after a
	 * long press or a drag that leaves the cell, 4 after a tap selection with drag points shown, 5
	 * after enterSelectMode while a swap target is chosen.
	 */
	private int touchState = modeNone;
	/**
	 * Set from outside; 0 enables the per-cell gestures, while 1 makes onScroll move the other
	 * cells along when shareOperation is on.
	 */
	private int mode = 0;
	private Paint bgPaint;
	private pl.droidsonroids.gif.GifDrawable gifDrawable;
	private pl.droidsonroids.gif.GifDrawable gifFrameDrawable;
	private boolean shareOperation = false;
	private boolean listMode = false;           // 列表模式
	/**
	 * Desired playback state; setPlaying writes it 100 ms after the call, and getVideoConfigs only
	 * stacks level offsets while it is false.
	 */
	private boolean playing = true;
	/**
	 * True once a bitmap background or any colour other than white has been set.
	 */
	private boolean hasBgColor = false;
	private OnBitmapExchangeListener bitmapExchangeListener;
	private OnOperationListener operationListener;
	private CollageItem currentOperationView;
	private CollageItem exchangeView;
	private boolean dragging;
	/**
	 * When true, onTouch consumes every event without acting; isFilter instead makes
	 * refreshViewRect skip relayout.
	 */
	boolean filterMode = false;
	boolean isFilter = false;
	/**
	 * When present and not recycled, dispatchDraw paints this snapshot instead of drawing the
	 * children.
	 */
	private Bitmap drawingCache;

	/**
	 * Receives every event that onTouch does not leave in state 4 and calls back onDown, onScroll,
	 * onScale, onRotate, onTapUp and onLongPress.
	 */
	private CollageTouchHandler gestureHelper;
	private TextureVideoView.MediaPlayerCallback mediaPlayerCallback;
	private boolean touchAble = true;

	public void setMediaPlayerCallback(TextureVideoView.MediaPlayerCallback mediaPlayerCallback) {
		this.mediaPlayerCallback = mediaPlayerCallback;
	}

	public CollageRelativeLayout(Context context) {
		this(context, null);
	}

	public CollageRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CollageRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	/**
	 * The hosting Context must implement CollageActionListener or the cast throws
	 * ClassCastException. setWillNotDraw(false) is needed because a ViewGroup skips onDraw by
	 * default, and onDraw paints the backdrop.
	 */
	private void init(AttributeSet attrs) {
		setWillNotDraw(false);

		this.context = getContext();
		activityCallback = (CollageActionListener) getContext();
		ratio = AspectRatio.SQUARE;
		viewRect = new RectF();
		allChildRect = new RectF();
		cellRects = new ArrayList<RectF>();
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);

		bgColor = Color.rgb(255, 255, 255);
		bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bgPaint.setColor(bgColor);
		bgPaint.setStyle(Paint.Style.FILL);

		setOnTouchListener(this);
		gestureHelper = new CollageTouchHandler(getContext(), this);
	}

	/**
	 * Runs on each changed layout: the first call builds the cells, later calls only re-place
	 * them, and nothing happens in list mode or while isFilter is set. Without the laidOut check
	 * an unchanged rect on the first pass would never build anything.
	 */
	private void refreshViewRect() {
		if (isFilter) return;
		RectF rect = ViewUtils.getViewRect(this);
		if (!laidOut || !viewRect.equals(rect)) {
			viewRect = rect;

			if (!isListMode()) {
				if (laidOut) {
					relayoutCollage();
				} else {
					rebuildCollage();
					laidOut = true;
				}
			}
		}
	}

	/**
	 * Becomes true after the first rebuildCollage from layout; most setters only store their input
	 * until then and let that rebuild apply it.
	 */
	private boolean laidOut = false;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Only a real size or position change triggers work, so repeated layout passes do not
		// rebuild the cells. Cells built or moved here are measured and placed in this same pass.
		if (changed) {
			refreshViewRect();
			measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
			super.onLayout(changed, l, t, r, b);
		}
	}

	/**
	 * Paints the backdrop only inside allChildRect. For a bitmap background, white goes first so
	 * transparent pixels of the shader show white, and bgPaint is left white until setBgColor sets
	 * it again.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (laidOut) {
			if (bgIsColor) {
				canvas.drawRect(allChildRect, bgPaint);
			} else {
				bgPaint.setColor(Color.WHITE);
				canvas.drawRect(allChildRect, bgPaint);
				canvas.drawRect(allChildRect, fillPaint);
			}
		}
	}

	/**
	 * While a snapshot from buildCache exists the children are not drawn at all, so GIF and video
	 * frames stay frozen until releaseCache.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (drawingCache == null || drawingCache.isRecycled()) {
			super.dispatchDraw(canvas);
		} else {
			canvas.drawBitmap(drawingCache, 0, 0, null);
		}
	}

	/**
	 * Does nothing if a live snapshot already exists; otherwise takes the view's drawing cache and
	 * redraws through dispatchDraw.
	 */
	public void buildCache() {
		if (drawingCache != null && !drawingCache.isRecycled()) return;
		buildDrawingCache();
		drawingCache = getDrawingCache();
		invalidate();
	}

	/**
	 * Recycles the snapshot and redraws, so dispatchDraw returns to drawing children live.
	 */
	public void releaseCache() {
		if (drawingCache != null && !drawingCache.isRecycled()) {
			destroyDrawingCache();
			drawingCache.recycle();
			drawingCache = null;
			invalidate();
		}
	}

	@Override
	public void invalidate() {
		super.invalidate();
	}

	@Override
	public void postInvalidate() {
		super.postInvalidate();
	}

	/**
	 * Compares ratios by id, so passing the current ratio again does nothing; once laid out the
	 * existing cells are re-placed rather than rebuilt.
	 */
	public void setRatio(AspectRatio ratio) {
		if (this.ratio.getId() != ratio.getId()) {
			this.ratio = ratio;
			if (laidOut) {
				relayoutCollage();
			}
		}
	}

	// 设置原始位图
	public void applySourceBitmaps(ArrayList<Bitmap> sourceBitmaps, boolean justOne) {
		// Stores a private copy of the list and switches to single mode for exactly one bitmap.
		// With justOne, the list is instead rebuilt from each cell's original bitmap without
		// duplicates, each cell gets its original again, and the activity is told of the new list.
		if (this.sourceBitmaps == null) {
			this.sourceBitmaps = new ArrayList<Bitmap>();
		}
		this.sourceBitmaps.clear();
		if (sourceBitmaps != null) {
			this.sourceBitmaps.addAll(sourceBitmaps);
			// Switched on here for a single bitmap; setIsSingeleBitmapMode(false) switches it off.
			if (sourceBitmaps.size() == 1) {
				singleBitmapMode = true;
			}
		}

		if (laidOut) {
			// Child index is used as list index because rebuildCollage adds the cells first, in
			// segment order.
			int n = getChildCount();

			if (justOne) {
				this.sourceBitmaps.clear();
				for (int i = 0; i < n; i++) {
					if (getChildAt(i) instanceof CollageItem) {
						CollageItem collageItem = (CollageItem) getChildAt(i);
						Bitmap bm = collageItem.getOriginalBitmap();
						if (!this.sourceBitmaps.contains(bm)) {
							this.sourceBitmaps.add(bm);
						}
						collageItem.setBitmaps(bm, bm, true);
					}
				}
				activityCallback.onImagesChanged(this.sourceBitmaps);
			} else {
				for (int i = 0; i < n; i++) {
					if (getChildAt(i) instanceof CollageItem) {
						CollageItem collageItem = (CollageItem) getChildAt(i);
						// The count compared against is the number of template segments. If the
						// list length differs from it, no cell is reassigned.
						if (this.sourceBitmaps.size() != getTempletNumber()) break;

						if (singleBitmapMode) {
							collageItem.setBitmaps(this.sourceBitmaps.get(0), this.sourceBitmaps.get(0), false);
						} else {
							collageItem.setBitmaps(this.sourceBitmaps.get(i), this.sourceBitmaps.get(i), false);
						}
					}
				}
			}
		}
	}

	/**
	 * Keeps the caller's list itself, not a copy. Cell i takes bean i, and cells beyond the list
	 * end get null.
	 */
	public void setSourceBitmapBeans(ArrayList<BitmapBean> bitmapBeans) {
		this.bitmapBeans = bitmapBeans;
		int n = getChildCount();
		for (int i = 0; i < n; i++) {
			if (getChildAt(i) instanceof CollageItem) {
				CollageItem collageItem = (CollageItem) getChildAt(i);
				if (i >= this.bitmapBeans.size()) {
					collageItem.setBitmapBean(null);
				} else {
					collageItem.setBitmapBean(this.bitmapBeans.get(i));
				}
			}
		}
	}

	/**
	 * A one-item list always turns single mode on; once laid out, every cell is given that bitmap.
	 */
	public void setSourceBitmaps(Bitmap bm) {
		sourceBitmaps = new ArrayList<Bitmap>(1);
		sourceBitmaps.add(bm);
		if (sourceBitmaps.size() == 1) {
			singleBitmapMode = true;
		}

		if (laidOut) {
			int n = getChildCount();
			for (int i = 0; i < n; i++) {
				if (getChildAt(i) instanceof CollageItem) {
					CollageItem cView = (CollageItem) getChildAt(i);
					if (singleBitmapMode) {
						cView.setBitmaps(sourceBitmaps.get(0), null, false);
					} else {
						cView.setBitmaps(sourceBitmaps.get(i), null, false);
					}
				}
			}
		}
	}

	/**
	 * In multi mode the list needs at least one entry per cell, because cell i reads index i. A
	 * list longer than one never turns single mode off.
	 */
	public void setSourceBitmaps(List<Bitmap> bms) {
		sourceBitmaps = new ArrayList<Bitmap>(1);
		sourceBitmaps.addAll(bms);
		if (sourceBitmaps.size() == 1) {
			singleBitmapMode = true;
		}

		if (laidOut) {
			int n = getChildCount();
			for (int i = 0; i < n; i++) {
				if (getChildAt(i) instanceof CollageItem) {
					CollageItem cView = (CollageItem) getChildAt(i);
					if (singleBitmapMode) {
						cView.setBitmaps(sourceBitmaps.get(0), null, false);
					} else {
						cView.setBitmaps(sourceBitmaps.get(i), null, false);
					}
				}
			}
		}
	}

	public void setIsSingeleBitmapMode(boolean is) {
		this.singleBitmapMode = is;
	}

	/**
	 * A null contour is ignored. With the same segment count the existing cells are re-fitted,
	 * except in single mode where they are rebuilt; a different count always rebuilds, as the
	 * number of cells must change.
	 */
	public void setTemplet(Contour contour) {
		if (contour == null) return;
		boolean sameCount = templet != null && contour.size() == templet.size();

		// 记录模板
		if (lastTemplet == null) {
			lastTemplet = templet;
		}

		templet = contour.copy();

		if (laidOut) {
			if (sameCount) {
				if (singleBitmapMode) {
					rebuildCollage();
				} else {
					relayoutChildren();
				}
			} else {
				rebuildCollage();
			}
		}

	}

	/**
	 * setTemplet sees lastTemplet set and does not overwrite it, and only then is it cleared.
	 */
	public void restoreTemplet() {
		if (lastTemplet != null) {
			setTemplet(lastTemplet);
		}
		clearLastTemplet();
	}

	public void clearLastTemplet() {
		lastTemplet = null;
	}

	public int getTempletNumber() {
		return (templet != null) ? templet.size() : 0;
	}

	/**
	 * After resetProgress the first change of either slider saves the old values. For example,
	 * setRoundProgress(10) then setDistanceProgress(5) saves only the old round value, leaving
	 * prevDistanceProgress at -1.
	 */
	public void setDistanceProgress(int progress) {
		if (firstProgressChange) {
			prevDistanceProgress = distanceProgress;
			firstProgressChange = false;
		}
		distanceProgress = progress;

		if (laidOut) {
			applyDistanceProgress();
		}
	}

	public void setRoundProgress(int progress) {
		if (firstProgressChange) {
			prevRoundProgress = roundProgress;
			firstProgressChange = false;
		}
		this.roundProgress = progress;

		if (laidOut) {
			applyRoundProgress();
		}
	}

	/**
	 * Reapplies any saved slider values through the normal setters, then drops the snapshot.
	 */
	public void restoreProgress() {
		if (prevRoundProgress != -1) {
			setRoundProgress(prevRoundProgress);
		}
		if (prevDistanceProgress != -1) {
			setDistanceProgress(prevDistanceProgress);
		}
		resetProgress();
	}

	public void resetProgress() {
		prevRoundProgress = -1;
		prevDistanceProgress = -1;
		firstProgressChange = true;
	}

	public int getRoundProgress() {
		return roundProgress;
	}

	public int getDistanceProgress() {
		return distanceProgress;
	}

	public int getPrevRoundProgress() {
		return prevRoundProgress;
	}

	public int getPrevDistanceProgress() {
		return prevDistanceProgress;
	}

	/**
	 * Grows a float rect outward to whole pixels so the cell covers the full segment. For example,
	 * left 10.4 and right 20.2 give width ceil(9.8)=10 and left 10; 10+10 is below 20.2, so right
	 * becomes 21, while an exact 10.0–20.0 stays 10–20.
	 */
	private void roundRectOut(RectF rect) {
		int w = (int) Math.ceil(rect.width());
		int h = (int) Math.ceil(rect.height());

		int l = (int) rect.left;
		int t = (int) rect.top;
		int r = (w + l < rect.right) ? (w + 1 + l) : (w + l);
		int b = (h + t < rect.bottom) ? (h + 1 + t) : (h + t);

		rect.set(l, t, r, b);
	}

	// 获取拼图后的原始位图
	public ArrayList<Bitmap> getBitmaps() {
		// Collects each cell's original bitmap in child order, skipping nulls, recycled bitmaps
		// and repeats, so a single-mode collage yields one entry.
		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		if (laidOut) {
			int n = getChildCount();
			for (int i = 0; i < n; i++) {
				if (getChildAt(i) instanceof CollageItem) {
					CollageItem collageItem = (CollageItem) getChildAt(i);
					Bitmap bm = collageItem.getOriginalBitmap();
					if (bm == null) continue;
					if (!bitmaps.contains(bm) && !bm.isRecycled()) {
						bitmaps.add(bm);
					}
				}
			}
		}
		return bitmaps;
	}

	/**
	 * Same filtering as getBitmaps; the bean list is index-matched to the bitmap list and may hold
	 * nulls.
	 */
	public Pair<ArrayList<Bitmap>, ArrayList<BitmapBean>> getBitmapsAndBeans() {
		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		ArrayList<BitmapBean> beans = new ArrayList<BitmapBean>();
		if (laidOut) {
			int n = getChildCount();
			for (int i = 0; i < n; i++) {
				if (getChildAt(i) instanceof CollageItem) {
					CollageItem collageItem = (CollageItem) getChildAt(i);
					Bitmap bm = collageItem.getOriginalBitmap();
					BitmapBean bb = collageItem.getBitmapBean();
					if (bm == null) continue;
					if (!bitmaps.contains(bm) && !bm.isRecycled()) {
						bitmaps.add(bm);
						beans.add(bb);
					}
				}
			}
		}
		return new Pair<ArrayList<Bitmap>, ArrayList<BitmapBean>>(bitmaps, beans);
	}

	/**
	 * Unique non-null beans only; getBitmapBeansWithoutCompare returns one entry per cell, nulls
	 * and repeats included.
	 */
	public ArrayList<BitmapBean> getBitmapBeans() {
		ArrayList<BitmapBean> beans = new ArrayList<BitmapBean>();
		if (laidOut) {
			int n = getChildCount();
			for (int i = 0; i < n; i++) {
				if (getChildAt(i) instanceof CollageItem) {
					CollageItem collageItem = (CollageItem) getChildAt(i);
					BitmapBean bb = collageItem.getBitmapBean();
					if (bb != null && !beans.contains(bb)) {
						beans.add(bb);
					}
				}
			}
		}
		return beans;
	}

	public ArrayList<BitmapBean> getBitmapBeansWithoutCompare() {
		ArrayList<BitmapBean> beans = new ArrayList<BitmapBean>();
		if (laidOut) {
			int n = getChildCount();
			for (int i = 0; i < n; i++) {
				if (getChildAt(i) instanceof CollageItem) {
					CollageItem collageItem = (CollageItem) getChildAt(i);
					beans.add(collageItem.getBitmapBean());
				}
			}
		}
		return beans;
	}

	/**
	 * Pairs each unique live original bitmap with the hash code its cell recorded for it.
	 */
	public ArrayList<Pair<Integer, Bitmap>> getBitmapsWidthHashCode() {
		ArrayList<Pair<Integer, Bitmap>> bitmaps = new ArrayList<Pair<Integer, Bitmap>>();
		ArrayList<Bitmap> added = new ArrayList<Bitmap>();
		if (laidOut) {
			int n = getChildCount();
			for (int i = 0; i < n; i++) {
				if (getChildAt(i) instanceof CollageItem) {
					CollageItem collageItem = (CollageItem) getChildAt(i);
					Bitmap bm = collageItem.getOriginalBitmap();
					if (bm == null) continue;
					if (!added.contains(bm) && !bm.isRecycled()) {
						added.add(bm);
						bitmaps.add(new Pair<Integer, Bitmap>(collageItem.getOriginalBitmapHashCode(), bm));
					}
				}
			}
		}
		return bitmaps;
	}

	// 重建拼图
	public void rebuildCollage() {
		// Throws away every child and builds one new cell per segment, then the drag-point
		// overlay. In multi mode, non-empty bitmapBeans and sourceBitmaps need at least one entry
		// per segment.
		if (templet == null) return;

		cellRects.clear();
		collageBitmap = null;
		removeAllViews();
		final int count = templet.size();
		final float ratio = this.ratio.getRatio();

		// Fits the ratio inside the view, with ratio being width over height. A 1080x1920 view at
		// ratio 1 gives 1080/1 <= 1920, so the area spans the full width with top (1920-1080)/2 =
		// 420; a 1920x1080 view gets left 420 instead.
		if (viewRect.width() / ratio <= viewRect.height()) {
			allChildRect.left = 0;
			allChildRect.top = (viewRect.height() - viewRect.width() / ratio) / 2.0f;
			allChildRect.right = viewRect.width();
			allChildRect.bottom = allChildRect.top + viewRect.width() / ratio;
		} else {
			allChildRect.left = (viewRect.width() - viewRect.height() * ratio) / 2.0f;
			allChildRect.top = 0;
			allChildRect.right = allChildRect.left + viewRect.height() * ratio;
			allChildRect.bottom = viewRect.height();
		}

		for (int i = 0; i < count; i++) {
			Polygon polygon = templet.getSegment(i);
			CropState style = templet.getStyle(i);
			RectF polygonBounds = polygon.getBounds();
			// Polygon bounds are fractions of the area. Bounds 0.5–1 by 0–0.5 in a 1080 square at
			// top 420 give 540,420 to 1080,960.
			RectF cellRect = new RectF(
					allChildRect.left + polygonBounds.left * allChildRect.width(),
					allChildRect.top + polygonBounds.top * allChildRect.height(),
					allChildRect.left + polygonBounds.right * allChildRect.width(),
					allChildRect.top + polygonBounds.bottom * allChildRect.height());
			roundRectOut(cellRect);
			cellRects.add(cellRect);

			RelativeLayout.LayoutParams params;
			// With no gap the view uses the segment rect itself; otherwise it uses the bounds of
			// the shrunken path, offset from area coordinates to view coordinates and rounded out
			// as in roundRectOut.
			if (distanceProgress == 0) {
				Path path = CornerPath.toPath(polygon, allChildRect.width(), allChildRect.height(), roundProgress, distanceProgress);
				RectF real = new RectF(cellRect);
				params = new RelativeLayout.LayoutParams((int) real.width(), (int) real.height());
				params.topMargin = (int) real.top;
				params.leftMargin = (int) real.left;
				BitmapBean bb = null;
				if (bitmapBeans != null && bitmapBeans.size() > 0) {
					bb = singleBitmapMode ? bitmapBeans.get(0) : bitmapBeans.get(i);
				}
				CollageItem child;

				// A bean of type 4 gets a CollageVideoView, anything else a CollagePathView; both
				// are told their index i for media callbacks.
				if (bb != null && bb.type == 4) {
					CollageVideoView view = new CollageVideoView(getContext(), cellRect, path, real, allChildRect, polygon, style);
					child = view;
					view.setVideoPath(bb.path);
					view.setPlayerListener(mediaPlayerCallback, i);
				} else {
					CollagePathView view = new CollagePathView(getContext(), cellRect, path, real, allChildRect, polygon, style);
					child = view;
					view.setMediaTarget(mediaPlayerCallback, i);
				}

				if (sourceBitmaps != null && sourceBitmaps.size() > 0) {
					if (singleBitmapMode) {
						child.setBitmaps(sourceBitmaps.get(0), sourceBitmaps.get(0), false);
					} else {
						child.setBitmaps(sourceBitmaps.get(i), sourceBitmaps.get(i), false);
					}
				}

				addView((View) child, params);
			} else {
				Path path = CornerPath.toPath(polygon, allChildRect.width(), allChildRect.height(), roundProgress, distanceProgress);
				RectF pathBounds = new RectF();
				RectF real;
				path.computeBounds(pathBounds, false);
				real = new RectF(pathBounds);
				real.offset(allChildRect.left, allChildRect.top);

				int width = (int) Math.ceil(real.width());
				int height = (int) Math.ceil(real.height());
				int left = (int) real.left;
				int top = (int) real.top;
				int right = (width + left < real.right) ? (width + 1 + left) : (width + left);
				int bottom = (height + top < real.bottom) ? (height + 1 + top) : (height + top);
				params = new RelativeLayout.LayoutParams(right - left, bottom - top);
				params.topMargin = top;
				params.leftMargin = left;
				real.set(left, top, right, bottom);

				BitmapBean bb = null;
				if (this.bitmapBeans != null && this.bitmapBeans.size() > 0) {
					if (singleBitmapMode) {
						bb = this.bitmapBeans.get(0);
					} else {
						bb = this.bitmapBeans.get(i);
					}
				}
				CollageItem child;
				if (bb != null && bb.type == 4) {
					CollageVideoView videoView = new CollageVideoView(getContext(), cellRect, path, real, allChildRect, polygon, style);
					videoView.setVideoPath(bb.path);
					videoView.setPlayerListener(mediaPlayerCallback, i);
					child = videoView;
				} else {
					CollagePathView pathView = new CollagePathView(getContext(), cellRect, path, real, allChildRect, polygon, style);
					child = pathView;
					pathView.setMediaTarget(mediaPlayerCallback, i);
				}
				if (sourceBitmaps != null && sourceBitmaps.size() > 0) {
					if (singleBitmapMode) {
						child.setBitmaps(sourceBitmaps.get(0), sourceBitmaps.get(0), false);
					} else {
						child.setBitmaps(sourceBitmaps.get(i), sourceBitmaps.get(i), false);
					}
				}
				addView((View) child, params);
			}
		}
		// Beans are set in a second pass once every cell exists; child i is still segment i here
		// because the overlay is not yet added.
		CollageItem child;
		for (int i = 0; i < count; i++) {
			if (getChildAt(i) instanceof CollageItem) {
				child = (CollageItem) getChildAt(i);
				BitmapBean bb = null;
				if (bitmapBeans != null && bitmapBeans.size() > 0) {
					bb = singleBitmapMode ? bitmapBeans.get(0) : bitmapBeans.get(i);
				}
				child.setBitmapBean(bb);
			}
		}

		// Reapplies the stored playback state to the new cells after the usual 100 ms delay.
		setPlaying(playing);

		// A new overlay each rebuild, covering exactly the area and added last so it draws above
		// the cells; hit tests skip it because it is not a CollageItem.
		dragPointView = new DragPointView(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) allChildRect.width(), (int) allChildRect.height());
		params.topMargin = (int) allChildRect.top;
		params.leftMargin = (int) allChildRect.left;
		addView(dragPointView, params);
	}

	// 重新布局模板
	public void relayoutCollage() {

		// Same fitting as rebuildCollage, but it reuses the existing cells by index and updates
		// their paths, params and layout state. It expects the child count to match the template.
		if (templet == null) return;

		cellRects.clear();
		final int count = templet.size();
		collageBitmap = null;
		final float ratio = this.ratio.getRatio();

		if (viewRect.width() / ratio <= viewRect.height()) {
			allChildRect.left = 0;
			allChildRect.top = (viewRect.height() - viewRect.width() / ratio) / 2.0f;
			allChildRect.right = viewRect.width();
			allChildRect.bottom = allChildRect.top + viewRect.width() / ratio;
		} else {
			allChildRect.left = (viewRect.width() - viewRect.height() * ratio) / 2.0f;
			allChildRect.top = 0;
			allChildRect.right = allChildRect.left + viewRect.height() * ratio;
			allChildRect.bottom = viewRect.height();
		}

		for (int i = 0; i < count; i++) {
			if (getChildAt(i) instanceof CollageItem) {
				Polygon polygon = templet.getSegment(i);
				CropState style = templet.getStyle(i);
				RectF polygonBounds = polygon.getBounds();
				RectF cellRect = new RectF(
						allChildRect.left + polygonBounds.left * allChildRect.width(),
						allChildRect.top + polygonBounds.top * allChildRect.height(),
						allChildRect.left + polygonBounds.right * allChildRect.width(),
						allChildRect.top + polygonBounds.bottom * allChildRect.height());
				roundRectOut(cellRect);
				cellRects.add(cellRect);
				CollageItem child = (CollageItem) getChildAt(i);
				View view = (View) child;
				RelativeLayout.LayoutParams params = (LayoutParams) view.getLayoutParams();
				if (distanceProgress == 0) {
					Path path = child.getPath();
					CornerPath.drawOutline(path, polygon, allChildRect.width(), allChildRect.height(), roundProgress, distanceProgress);
					RectF real = new RectF(cellRect);
					params.width = (int) real.width();
					params.height = (int) real.height();
					params.topMargin = (int) real.top;
					params.leftMargin = (int) real.left;
					child.restoreLayout(cellRect, child.getPath(), real, allChildRect, polygon, style);
				} else {
					Path path = child.getPath();
					CornerPath.drawOutline(path, polygon, allChildRect.width(), allChildRect.height(), roundProgress, distanceProgress);
					RectF pathBounds = new RectF();
					RectF real;
					child.getPath().computeBounds(pathBounds, false);
					real = new RectF(pathBounds);
					real.offset(allChildRect.left, allChildRect.top);

					int width = (int) Math.ceil(real.width());
					int height = (int) Math.ceil(real.height());
					int left = (int) real.left;
					int top = (int) real.top;
					int right = (width + left < real.right) ? (width + 1 + left) : (width + left);
					int bottom = (height + top < real.bottom) ? (height + 1 + top) : (height + top);
					params.width = right - left;
					params.height = bottom - top;
					params.topMargin = top;
					params.leftMargin = left;
					real.set(left, top, right, bottom);
					child.restoreLayout(cellRect, child.getPath(), real, allChildRect, polygon, style);
					view.setLayoutParams(params);
				}
			}
		}

		if (dragPointView != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) allChildRect.width(), (int) allChildRect.height());
			params.topMargin = (int) allChildRect.top;
			params.leftMargin = (int) allChildRect.left;
			dragPointView.setLayoutParams(params);
		}

		invalidate();
	}

	public void applyDistanceProgress() {

		// A gap of 0 returns each cell to its default rect; any other gap resizes each view to the
		// rounded-out bounds of its shrunken path, so the view never clips the path.
		if (distanceProgress == 0) {
			// 需要重新布局
			CollageItem child;
			View view;
			RectF rect;
			LayoutParams params;
			int n = getChildCount();
			for (int i = 0; i < n; i++) {
				if (getChildAt(i) instanceof CollageItem) {
					child = (CollageItem) getChildAt(i);
					rect = new RectF(child.getDefaultRect());
					view = (View) child;
					params = (RelativeLayout.LayoutParams) view.getLayoutParams();
					params.width = (int) rect.width();
					params.height = (int) rect.height();
					params.topMargin = (int) rect.top;
					params.leftMargin = (int) rect.left;
					child.setRects(rect, allChildRect);
					Polygon polygon = child.getCollage();
					CropState style = templet.getStyle(i);
					child.restoreLayout(rect, child.getPath(), new RectF(rect), allChildRect, polygon, style);
					view.setLayoutParams(params);
					CornerPath.drawOutline(child.getPath(), polygon, allChildRect.width(), allChildRect.height(), roundProgress, distanceProgress);
					child.setPath(child.getPath());
					child.flush();
				}
			}
		} else {
			int n = getChildCount();
			for (int i = 0; i < n; i++) {
				if (getChildAt(i) instanceof CollageItem) {
					CollageItem child = (CollageItem) getChildAt(i);
					Polygon polygon = child.getCollage();
					CornerPath.drawOutline(child.getPath(), polygon, allChildRect.width(), allChildRect.height(), roundProgress, distanceProgress);
					child.setPath(child.getPath());
					RectF pathBounds = new RectF();
					RectF real;
					child.getPath().computeBounds(pathBounds, false);
					real = new RectF(pathBounds);
					real.offset(allChildRect.left, allChildRect.top);
					int width = (int) Math.ceil(real.width());
					int height = (int) Math.ceil(real.height());
					int left = (int) real.left;
					int top = (int) real.top;
					int right = (width + left < real.right) ? (width + 1 + left) : (width + left);
					int bottom = (height + top < real.bottom) ? (height + 1 + top) : (height + top);

					View view = (View) child;
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
					params.width = right - left;
					params.height = bottom - top;
					params.topMargin = top;
					params.leftMargin = left;
					real.set(left, top, right, bottom);

					child.setRects(real, allChildRect);
					CropState style = templet.getStyle(i);
					child.restoreLayout(real, child.getPath(), new RectF(real), allChildRect, polygon, style);

					view.setLayoutParams(params);
					child.flush();
				}
			}
		}
	}

	public void refreshChildren() {

		// Same as applyDistanceProgress, except that with no gap the rect is recomputed from the
		// polygon's current bounds. Edge drags in onTouch change those bounds, which is why this
		// runs on every move.
		if (distanceProgress == 0) {
			// 需要重新布局
			CollageItem child;
			View view;
			RectF rect;
			RelativeLayout.LayoutParams params;
			int n = getChildCount();
			for (int i = 0; i < n; i++) {
				if (getChildAt(i) instanceof CollageItem) {
					child = (CollageItem) getChildAt(i);
					Polygon polygon = child.getCollage();
					RectF polygonBounds = polygon.getBounds();
					rect = new RectF(
							allChildRect.left + polygonBounds.left * allChildRect.width(),
							allChildRect.top + polygonBounds.top * allChildRect.height(),
							allChildRect.left + polygonBounds.right * allChildRect.width(),
							allChildRect.top + polygonBounds.bottom * allChildRect.height());
					roundRectOut(rect);
					view = (View) child;
					params = (RelativeLayout.LayoutParams) view.getLayoutParams();
					params.width = (int) rect.width();
					params.height = (int) rect.height();
					params.topMargin = (int) rect.top;
					params.leftMargin = (int) rect.left;
					child.setRects(rect, allChildRect);
					CropState style = templet.getStyle(i);
					child.restoreLayout(rect, child.getPath(), new RectF(rect), allChildRect, polygon, style);
					view.setLayoutParams(params);
					CornerPath.drawOutline(child.getPath(), polygon, allChildRect.width(), allChildRect.height(), roundProgress, distanceProgress);
					child.setPath(child.getPath());
					child.flush();
				}
			}
		} else {
			int n = getChildCount();
			for (int i = 0; i < n; i++) {
				if (getChildAt(i) instanceof CollageItem) {
					CollageItem child = (CollageItem) getChildAt(i);
					Polygon polygon = child.getCollage();
					CornerPath.drawOutline(child.getPath(), polygon, allChildRect.width(), allChildRect.height(), roundProgress, distanceProgress);
					child.setPath(child.getPath());
					RectF pathBounds = new RectF();
					RectF real;
					child.getPath().computeBounds(pathBounds, false);
					real = new RectF(pathBounds);
					real.offset(allChildRect.left, allChildRect.top);
					int width = (int) Math.ceil(real.width());
					int height = (int) Math.ceil(real.height());
					int left = (int) real.left;
					int top = (int) real.top;
					int right = (width + left < real.right) ? (width + 1 + left) : (width + left);
					int bottom = (height + top < real.bottom) ? (height + 1 + top) : (height + top);

					View view = (View) child;
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
					params.width = right - left;
					params.height = bottom - top;
					params.topMargin = top;
					params.leftMargin = left;
					real.set(left, top, right, bottom);
					child.setRects(real, allChildRect);
					CropState style = templet.getStyle(i);
					child.restoreLayout(real, child.getPath(), new RectF(real), allChildRect, polygon, style);
					view.setLayoutParams(params);
					child.flush();
				}
			}
		}
	}

	/**
	 * Releases every cell's resources; the cells stay attached to the layout.
	 */
	public void resetChildren() {
		int n = getChildCount();
		for (int i = 0; i < n; i++) {
			if (getChildAt(i) instanceof CollageItem) {
				CollageItem child = (CollageItem) getChildAt(i);
				child.release();
			}
		}
	}

	public void relayoutChildren() {

		// Used when a new template has the same segment count. It keeps allChildRect from the last
		// layout and calls applyLayout rather than restoreLayout on each cell.
		if (templet == null) return;

		cellRects.clear();

		final int count = templet.size();
		for (int i = 0; i < count; i++) {
			if (getChildAt(i) instanceof CollageItem) {
				Polygon polygon = templet.getSegment(i);
				CropState style = templet.getStyle(i);
				RectF polygonBounds = polygon.getBounds();
				RectF cellRect = new RectF(
						allChildRect.left + polygonBounds.left * allChildRect.width(),
						allChildRect.top + polygonBounds.top * allChildRect.height(),
						allChildRect.left + polygonBounds.right * allChildRect.width(),
						allChildRect.top + polygonBounds.bottom * allChildRect.height());
				roundRectOut(cellRect);
				cellRects.add(cellRect);
				CollageItem child = (CollageItem) getChildAt(i);
				View view = (View) child;
				RelativeLayout.LayoutParams params = (LayoutParams) view.getLayoutParams();
				if (distanceProgress == 0) {
					Path path = child.getPath();
					CornerPath.drawOutline(path, polygon, allChildRect.width(), allChildRect.height(), roundProgress, distanceProgress);
					RectF real = new RectF(cellRect);
					params.width = (int) real.width();
					params.height = (int) real.height();
					params.topMargin = (int) real.top;
					params.leftMargin = (int) real.left;
					child.applyLayout(cellRect, child.getPath(), real, allChildRect, polygon, style);
					view.setLayoutParams(params);
				} else {
					Path path = child.getPath();
					CornerPath.drawOutline(path, polygon, allChildRect.width(), allChildRect.height(), roundProgress, distanceProgress);
					RectF pathBounds = new RectF();
					RectF real;
					child.getPath().computeBounds(pathBounds, false);
					real = new RectF(pathBounds);
					real.offset(allChildRect.left, allChildRect.top);

					int width = (int) Math.ceil(real.width());
					int height = (int) Math.ceil(real.height());
					int left = (int) real.left;
					int top = (int) real.top;
					int right = (width + left < real.right) ? (width + 1 + left) : (width + left);
					int bottom = (height + top < real.bottom) ? (height + 1 + top) : (height + top);
					params.width = right - left;
					params.height = bottom - top;
					params.topMargin = top;
					params.leftMargin = left;
					real.set(left, top, right, bottom);
					child.applyLayout(cellRect, child.getPath(), real, allChildRect, polygon, style);
					view.setLayoutParams(params);
				}
			}
		}

		invalidate();
	}

	/**
	 * Only the outline changes, so view sizes and params stay as they are; video cells are
	 * skipped.
	 */
	public void applyRoundProgress() {

		CollageItem child;
		int n = getChildCount();
		for (int i = 0; i < n; i++) {
			if (getChildAt(i) instanceof CollageItem) {
				child = (CollageItem) getChildAt(i);
				if (child instanceof CollageVideoView) continue;
				CornerPath.drawOutline(child.getPath(), child.getCollage(), allChildRect.width(), allChildRect.height(), roundProgress, distanceProgress);
				child.setPath(child.getPath());

				child.flush();
			}
		}
	}

	// 设置背景位图
	public void setBgBitmap(Bitmap bgBitmap, BitmapBean bgBitmapBean, boolean exceedable) {
		// A null or recycled bitmap falls back to a white colour background. Either way the old
		// GIF drawables are recycled and startAnimation loads a new one when the bean is a GIF.
		this.bgBitmap = bgBitmap;
		if (this.bgBitmap != null && !this.bgBitmap.isRecycled()) {
			fillPaint.setShader(null);
			BitmapShader shader = new BitmapShader(this.bgBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			// Center-crop scaling, possible only once the view has a size. For a 1000x800 view and
			// a 500x500 bitmap: scale = max(800/500, 1000/500) = 2, giving 1000x1000; dx = 0 and
			// dy = (1000-800)/2 = 100, so the image shifts up 100.
			if (exceedable && getWidth() != 0 && getHeight() != 0) {
				float scale = (float) Math.max((getHeight() * 1.0)
						/ this.bgBitmap.getHeight(), (getWidth() * 1.0) / this.bgBitmap.getWidth());

				float dx = this.bgBitmap.getWidth() * scale - getWidth();
				dx /= 2.0;

				float dy = this.bgBitmap.getHeight() * scale - getHeight();
				dy /= 2.0;

				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				matrix.postTranslate(-dx, -dy);
				shader.setLocalMatrix(matrix);
			}
			fillPaint.setShader(shader);
			bgIsColor = false;
		} else {
			stopAnimation();
			fillPaint.setShader(null);
			bgColor = Color.WHITE;
			bgPaint.setColor(bgColor);
			bgIsColor = true;
		}
		this.bgBitmapBean = bgBitmapBean;

		if (gifDrawable != null && !gifDrawable.isRecycled()) {
			gifDrawable.recycle();
			gifDrawable = null;
		}

		if (gifFrameDrawable != null && !gifFrameDrawable.isRecycled()) {
			gifFrameDrawable.recycle();
			gifFrameDrawable = null;
		}

		startAnimation();

		hasBgColor = true;
		invalidate();
	}

	/**
	 * Detaching the callback stops frames from reaching invalidateDrawable, so the background
	 * shader stops changing.
	 */
	public void stopAnimation() {
		if (gifDrawable != null) {
			gifDrawable.setCallback(null);
			gifDrawable.stop();
		}

		int n = getChildCount();
		View child;
		for (int i = 0; i < n; i++) {
			child = getChildAt(i);
			if (child != null && child instanceof CollagePathView) {
				((CollagePathView) child).stopGifPlayback();
			}
		}
	}

	/**
	 * Stops first so no earlier playback keeps running. Two drawables are opened on the same file:
	 * gifDrawable drives the live preview through invalidateDrawable, and gifFrameDrawable is
	 * seeked by renderCollage without disturbing that playback. If loading throws IOException, the
	 * error is only printed.
	 */
	public void startAnimation() {
		stopAnimation();

		if (bgBitmapBean != null && bgBitmapBean.type == 1) {
			try
			{
				gifDrawable = new pl.droidsonroids.gif.GifDrawable(bgBitmapBean.path);
				gifFrameDrawable = new pl.droidsonroids.gif.GifDrawable(bgBitmapBean.path);
				gifDrawable.setCallback(this);
				gifDrawable.start();
			} catch (IOException e)
			{
				e.printStackTrace();
			}

		}

		int n = getChildCount();
		View child;
		for (int i = 0; i < n; i++) {
			child = getChildAt(i);
			if (child != null && child instanceof CollagePathView) {
				((CollagePathView) child).startGifPlayback();
			}
		}
	}

	/**
	 * True when the background bean or any path cell's bean has type 1, the type startAnimation
	 * loads as a GIF.
	 */
	public boolean hasGifBitmap() {
		boolean hasGif = bgBitmapBean != null && bgBitmapBean.type == 1;
		if (hasGif) return true;
		View child;
		int n = getChildCount();
		for (int i = 0; i < n; i++) {
			child = getChildAt(i);
			if (child != null && child instanceof CollagePathView) {
				CollagePathView collagePathView = (CollagePathView) child;
				if (collagePathView.getBitmapBean() != null && collagePathView.getBitmapBean().type == 1) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Longest of the background GIF and every ready cell GIF, doubled until at least one second,
	 * for example 300 -> 600 -> 1200. The greater-than-zero guard stops 0 from doubling forever.
	 */
	public int getGifDuration() {
		if (!hasGifBitmap()) return 0;
		int duration = 0;
		if (gifDrawable != null) {
			duration = gifDrawable.getDuration();
		}
		CollagePathView collagePathView;
		View child;
		int n = getChildCount();
		for (int i = 0; i < n; i++) {
			child = getChildAt(i);
			if (child != null && child instanceof CollagePathView) {
				collagePathView = (CollagePathView) child;
				if (collagePathView.isGifReady()) {
					if (collagePathView.getGifDuration() > duration) {
						duration = collagePathView.getGifDuration();
					}
				}
			}
		}

		// 短于一秒的时长成倍延长
		if (duration > 0) {
			while (duration < 1000) {
				duration *= 2;
			}
		}

		return duration;
	}

	/**
	 * The playing background GIF invalidates itself once for every new frame; onGifFrame receives that
	 * frame.
	 */
	@Override
	public void invalidateDrawable(Drawable drawable) {
		if (gifDrawable != null && drawable == gifDrawable) {
			onGifFrame(gifDrawable.getCurrentFrame());
		} else {
			super.invalidateDrawable(drawable);
		}
	}

	/**
	 * Builds the shader without the crop matrix from setBgBitmap, so GIF frames tile at their
	 * native size.
	 */
	public void onGifFrame(Bitmap frame) {
		BitmapShader shader = new BitmapShader(frame, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		fillPaint.setShader(shader);
		postInvalidate();
	}

	public void setBgResource(int resId) {
		Drawable bgd = getResources().getDrawable(resId);
		setBgDrawable(bgd);
	}

	/**
	 * Bitmap drawables reuse their bitmap and colour drawables become a colour; any other drawable
	 * is rasterised at its intrinsic size, which must be positive for createBitmap to succeed.
	 */
	public void setBgDrawable(Drawable bgd) {
		stopAnimation();

		if (bgd instanceof BitmapDrawable) {
			BitmapDrawable bgmd = (BitmapDrawable) bgd;
			setBgBitmap(bgmd.getBitmap(), null, false);
		} else if (bgd instanceof ColorDrawable) {
			ColorDrawable cd = (ColorDrawable) bgd;
			setBgColor(cd.getColor());
		} else {
			Bitmap bg = Bitmap.createBitmap(
					bgd.getIntrinsicWidth(), bgd.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas bgc = new Canvas(bg);
			bgd.setBounds(0, 0, bgd.getIntrinsicWidth(), bgd.getIntrinsicHeight());
			bgd.draw(bgc);
			setBgBitmap(bg, null, false);
		}
	}

	/**
	 * A null bean clears the background to white without touching the backup. Type 3 applies the
	 * bean's colour and type 4 decodes the file at its path with crop scaling; any other type is
	 * stored without changing what is shown.
	 */
	public void setBackgroundBean(BackgroundItem backgroundBean) {
		if (backgroundBean == null) {
			this.backgroundBean = null;
			setBgColor(Color.WHITE);
		} else {
			if (canSaveBgBean) {
				backgroundBeanBackup = this.backgroundBean;
				canSaveBgBean = false;
			}
			this.backgroundBean = backgroundBean;

			if (backgroundBean.getType().intValue() == 3) {
				setBgColor(backgroundBean.getColor());
			} else if (backgroundBean.getType().intValue() == 4) {
				Bitmap bg = BitmapFactory.decodeFile(backgroundBean.getPath());
				setBgBitmap(bg, null, true);
			}
		}
	}

	/**
	 * Reapplies the saved bean only if one was taken, which may itself be null and then gives
	 * white.
	 */
	public void restoreBackgroundBean() {
		if (!canSaveBgBean) {
			setBackgroundBean(backgroundBeanBackup);
		}
		clearBackgroundBackup();
	}

	public void clearBackgroundBackup() {
		backgroundBeanBackup = null;
		canSaveBgBean = true;
	}

	/**
	 * Leaves fillPaint's shader in place, but bgIsColor makes drawing use bgPaint; white counts as
	 * no colour for hasBgColor.
	 */
	public void setBgColor(int color) {
		stopAnimation();
		bgIsColor = true;
		this.bgColor = color;
		this.bgPaint.setColor(bgColor);
		hasBgColor = color != Color.WHITE;
		invalidate();
	}

	public Rect getOutputSize() {
		return computeOutputSize(false);
	}

	/**
	 * With GIF or video beans, Settings2 fixes one side: at ratio 0.75 and maxWidth 1080, enabled
	 * gives height 1080 and width 810, otherwise width 1080 and height 1440. Without media, the
	 * base size at ratio 1 on a 1080x1920 screen is sqrt(2073600/4) = 720, then both sides are
	 * divided by ScreenUtils' factor unless it is 1.
	 */
	public Rect computeOutputSize(boolean original) {
		final float ratio = this.ratio.getRatio();
		int width = 0;
		int height = 0;

		if (hasMediaBean()) {
			if (Settings2.enabled) {
				height = Settings2.maxWidth;
				width = (int) (height * ratio + 0.5f);
			} else {
				width = Settings2.maxWidth;
				height = (int) (width / ratio);
			}
		} else {
			width = calcBaseSize(ratio);
			height = (int) ((float) width / ratio + 0.5f);
			final float reductionRatio = ScreenUtils.computeScale(width, height, 1.0f);
			if (reductionRatio != 1.0f) {
				width /= reductionRatio;
				height /= reductionRatio;
			}
		}

		return new Rect(0, 0, width, height);
	}

	public Bitmap getCollageBitmap() {
		return renderCollage(0);
	}

	public Bitmap renderCollageNoVideo(boolean noVideo) {
		return renderCollage(0, noVideo);
	}

	public Bitmap renderCollage(long position) {
		return renderCollage(position, false);
	}

	/**
	 * Draws into the shared buffer at output size. The position picks the GIF background frame and
	 * each cell's bitmap; noVideo leaves video cells out, and hidden cells are always left out.
	 */
	public Bitmap renderCollage(long position, boolean noVideo) {
		Rect rect = getOutputSize();
		int width = rect.width();
		int height = rect.height();
		float viewWidth = allChildRect.width();
		float viewHeight = allChildRect.height();


		// Allocated only when null, so its size is the output size at the first render after a
		// rebuild or relayout cleared it.
		if (collageBitmap == null) {
			collageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(bgColor);
		Canvas canvas = new Canvas(collageBitmap);
		if (bgIsColor) {
			canvas.drawColor(bgColor);
		} else {
			canvas.drawColor(Color.WHITE);
			// 画背景GIF
			if (gifFrameDrawable != null) {
				// The frame is position modulo the GIF length: 4500 into a 2000 GIF seeks to 500.
				long maxDuration = gifFrameDrawable.getDuration();
				long offset = position % maxDuration;
				Bitmap current = gifFrameDrawable.seekToPositionAndGet((int) offset);
				BitmapShader bitmapShader = new BitmapShader(current, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				fillPaint.setShader(bitmapShader);
			}
			int layer = canvas.save();
			// Scales preview to output, for example 720/1080 = 0.667 when the area is 1080 wide on
			// screen and the output is 720.
			canvas.scale(width / viewWidth, height / viewHeight);
			canvas.translate(-allChildRect.left, -allChildRect.top);
			RectF rectF = new RectF(0, 0, allChildRect.left + viewWidth, allChildRect.top + viewHeight);
			canvas.drawRect(rectF, fillPaint);
			canvas.restoreToCount(layer);
		}

		int n = getChildCount();
		for (int i = 0; i < n; i++) {
			if (!(getChildAt(i) instanceof CollageItem)) continue;
			if (getChildAt(i).getVisibility() != View.VISIBLE) continue;
			CollageItem collageItem = (CollageItem) getChildAt(i);

			if (noVideo && collageItem instanceof CollageVideoView) continue;

			// Each cell gets its own layer, so its clip and transform end when the layer is
			// restored.
			int saveCount = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
			int layer = canvas.save();
			canvas.scale(width / viewWidth, height / viewHeight);
			// Paths are in area coordinates, so clipping happens after scaling and before any
			// translation.
			canvas.clipPath(collageItem.getPath());
			if (collageItem instanceof CollageVideoView) {
				Region region = collageItem.getRegion();
				Rect bounds = region.getBounds();
				// 裁剪区域四边各内缩一像素
				bounds.left += 1;
				bounds.top += 1;
				bounds.right -= 1;
				bounds.bottom -= 1;
				canvas.clipRect(bounds);
			}
			// Shifts from the cell's translate offset to the origin its draw matrix expects.
			canvas.translate(-collageItem.getTranslateX(), -collageItem.getTranslateY());

			Bitmap bm = collageItem.getBitmapById(position);
			if (bm != null && !bm.isRecycled()) {
				canvas.drawBitmap(bm, collageItem.getDrawMatrix(), paint);
			}

			canvas.restoreToCount(layer);
			canvas.restoreToCount(saveCount);

		}

		// Position 0 returns a mutable copy; any other position returns the shared buffer, which
		// the next render overwrites.
		if (position == 0) {
			return collageBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}

		return collageBitmap;
	}

	/**
	 * Fills the shared buffer only when the background is a colour; otherwise it returns the
	 * buffer with whatever it last held.
	 */
	public Bitmap getCollageColorBg() {
		Rect rect = getOutputSize();
		int width = rect.width();
		int height = rect.height();


		if (collageBitmap == null) {
			collageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(bgColor);
		Canvas canvas = new Canvas(collageBitmap);
		if (bgIsColor) {
			canvas.drawColor(bgColor);
		}

		return collageBitmap;
	}

	/**
	 * Side of a square of a quarter of the screen area, stretched by the ratio: area 2073600 at
	 * ratio 1 gives 720.
	 */
	public int calcBaseSize(float ratio) {
		final int baseSize = (int) Math.sqrt(ScreenUtils.getScreenArea() / 4.0f * ratio);
		return baseSize;
	}

	public RectF getViewRect() {
		return new RectF(viewRect);
	}

	public RectF getAllChildRect() {
		return new RectF(allChildRect);
	}

	/**
	 * Hit-tests from the top child down against each cell's region in area coordinates. The first
	 * hit becomes current with state 1, but is only highlighted in mode 0; no hit sets state 0.
	 */
	private void selectChildAtPoint(float x, float y) {
		float realX = x - allChildRect.left;
		float realY = y - allChildRect.top;
		View child;
		CollageItem collageItem;
		for (int i = getChildCount() - 1; i >= 0; i--) {
			child = getChildAt(i);
			if (!(child instanceof CollageItem)) continue;

			collageItem = (CollageItem) child;

			boolean contains = collageItem.getRegion().contains((int) realX, (int) realY);

			if (contains) {
				this.currentOperationView = collageItem;
				if (getMode() == modeNone) {
					currentOperationView.setIsTouch(true);
				}
				touchState = modeOne; // 选中
				return;
			}

		}
		touchState = modeNone;
	}

	/**
	 * Hit-tests the midpoint of the two fingers. The same cell as before moves straight to state
	 * 2; a different cell first gets the old cell's move restarted at the other finger, then
	 * becomes current in state 2.
	 */
	private void handlePointerDown(MotionEvent event) {
		float x1 = event.getX(0);
		float y1 = event.getY(0);
		float x2 = event.getX(1);
		float y2 = event.getY(1);
		float x = (x1 + x2) / 2;
		float y = (y1 + y2) / 2;
		float realX = x - allChildRect.left;
		float realY = y - allChildRect.top;
		View child;
		CollageItem collageItem;
		for (int i = getChildCount() - 1; i >= 0; i--) {
			child = getChildAt(i);
			if (!(child instanceof CollageItem)) continue;
			collageItem = (CollageItem) child;
			boolean contains = collageItem.getRegion().contains((int) realX, (int) realY);
			if (contains) {
				if (operationListener != null) {
					operationListener.onSelectionChanged(true);
				}

				if (this.currentOperationView == collageItem) {
					currentOperationView.setIsTouch(true);
					touchState = modeTwo;
					return;
				} else {
					if (this.currentOperationView != null) {
						currentOperationView.setIsTouch(false);
					}
				}

				// With exactly two pointers, this is the index of the finger that was already
				// down: action index 1 gives 0.
				int i2 = 1 - event.getActionIndex();
				// 双指选中
				float tmpX = event.getX(i2);
				float tmpY = event.getY(i2);
				moveChildBy(this.currentOperationView, tmpX, tmpY);

				this.currentOperationView = collageItem;
				currentOperationView.setIsTouch(true);
				touchState = modeTwo;
				return;
			}
		}
		touchState = modeNone;
	}

	/**
	 * Converts view coordinates to the cell's own by subtracting its current rect's left and top;
	 * a null cell is ignored.
	 */
	private void moveChildBy(CollageItem child, float x, float y) {
		if (child == null) return;
		final RectF lastCurrent = child.getCurrentRect();
		child.onMoveBegin(x - lastCurrent.left, y - lastCurrent.top);
	}

	// 长按选中子view
	private void beginChildChange(float x, float y) {
		// The first cell hit from the top is marked in change and touched, the activity is told of
		// the press point, and state becomes 3; no hit gives state 0.
		float realX = x - allChildRect.left;
		float realY = y - allChildRect.top;
		View child;
		CollageItem collageItem;
		for (int i = getChildCount() - 1; i >= 0; i--) {
			child = getChildAt(i);
			if (!(child instanceof CollageItem)) continue;

			collageItem = (CollageItem) child;

			if (collageItem.getRegion().contains((int) realX, (int) realY)) {
				currentOperationView = collageItem;
				currentOperationView.setIsInChange(true);
				currentOperationView.setIsTouch(true);
				activityCallback.onMove(collageItem, x, y);
				collageItem.onLongPress(x, y);
				touchState = modeThree; // 选中
				return;
			}

		}

		touchState = modeNone;
	}

	// 选中子view
	private void selectChildForTouch(float x, float y) {
		// State 5 is left alone. Otherwise the state is reset to 0 so only the topmost hit moves
		// to state 4 and shows drag points; every other cell, including ones under that hit, loses
		// its highlight.
		if (touchState == modeFive) return;
		float realX = x - allChildRect.left;
		float realY = y - allChildRect.top;
		View child;
		CollageItem collageItem;
		int n = getChildCount();
		touchState = modeNone;
		for (int i = n - 1; i >= 0; i--) {
			child = getChildAt(i);
			if (!(child instanceof CollageItem)) continue;
			collageItem = (CollageItem) child;
			boolean contains = collageItem.getRegion().contains((int) realX, (int) realY);
			if (contains && touchState == modeNone) {
				currentOperationView = collageItem;
				currentOperationView.setIsTouch(true);

				touchState = 4;
				showDragPoints();
			} else {
				collageItem.setIsTouch(false);
			}

		}
	}

	/**
	 * With a current cell, moves to state 5 and hides the drag points; the next down on another
	 * cell marks it as the swap target.
	 */
	public void enterSelectMode() {
		if (currentOperationView != null) {
			currentOperationView.setIsTouch(true);
			touchState = modeFive;
			hideDragPoints();
		}
	}

	/**
	 * Needs a template and a current cell. The shown points use the current gap, and the base
	 * points use gap 0.
	 */
	public void showDragPoints() {
		if (currentOperationView != null) {
			currentOperationView.setIsTouch(true);
		} else {
			return;
		}
		dragPoints = templet.getDragPoints(currentOperationView.getCollage(), allChildRect.width(), allChildRect.height(), distanceProgress);
		baseDragPoints = templet.getDragPoints(currentOperationView.getCollage(), allChildRect.width(), allChildRect.height(), 0);
		if (dragPointView != null) {
			dragPointView.setVisibility(VISIBLE);
			dragPointView.setDragPointList(dragPoints);
		}
		invalidate();
	}

	public void hideDragPoints() {
		dragging = false;
		if (dragPointView != null) {
			dragPointView.setVisibility(INVISIBLE);
		}
	}

	public void setTouchAble(boolean touchAble) {
		this.touchAble = touchAble;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Order matters: a disabled view does not consume, list mode falls back to the default
		// handling, and before layout or in filter mode events are consumed without effect.
		if (!touchAble) return false;
		if (listMode) {
			return super.onTouchEvent(event);
		}

		if (!laidOut || filterMode) return true;

		final int n = event.getPointerCount();

		// Converted to area coordinates, as regions and drag points use.
		int x = (int) (event.getX() - allChildRect.left);
		int y = (int) (event.getY() - allChildRect.top);

		CollageItem collageItem;
		int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger only counts in mode 0, outside states 3 and 4, and with exactly
				// two pointers down.
				if (getMode() == modeNone) {
					if (touchState != 4 && touchState != modeThree) {
						if (n == 2) {
							handlePointerDown(event);
						} else {
							touchState = modeNone;
						}
					}
				}
				break;
			// In state 5 the cell under the finger, other than the current one, becomes
			// exchangeView; the listener is called for each other cell.
			case MotionEvent.ACTION_DOWN:
				// 找到触摸的子view
				if (touchState == 5 && currentOperationView != null) {
					View child;
					for (int i = 0, j = getChildCount(); i < j; i++) {
						child = getChildAt(i);
						if (child instanceof CollageItem) {
							collageItem = (CollageItem) child;
							Region region = collageItem.getRegion();
							if (currentOperationView != collageItem) {
								boolean contains = region.contains(x, y);
								if (contains) {
									collageItem.setIsTouch(true);
									exchangeView = collageItem;

									if (operationListener != null) {
										operationListener.onSelectionChanged(true);
									}
								} else {
									collageItem.setIsTouch(false);

									if (operationListener != null) {
										operationListener.onSelectionChanged(false);
									}
								}
							}
						}
					}
				} else if (touchState == 4 && dragPointView != null) {
					// Drag-point hit test. The offset from the shown point to its gap-0 base lets
					// every segment select the matching shared point, so adjoining cells move
					// together.
					final Point pt = new Point(x, y);
					DragPoint offset = new DragPoint();
					final int index = dragPointView.findTouchedPoint(pt, offset);
					if (index != -1) {
						if (operationListener != null) {
							operationListener.onSelectionChanged(true);
						}

						dragging = true;
						final int segmentCount = templet.size();
						final DragPoint base = baseDragPoints.get(index);
						final DragPoint dragPt = dragPoints.get(index);
						offset.set(base.x - dragPt.x, base.y - dragPt.y);
						for (int i = 0; i < segmentCount; i++) {
							Polygon segment = templet.getSegment(i);
							segment.selectAt(pt, offset, base.orientation, allChildRect.width(), allChildRect.height());
						}
					} else {
						dragging = false;

						if (operationListener != null) {
							operationListener.onSelectionChanged(false);
						}
					}
				} else {
					if (n == 1) {
						if (operationListener != null) {
							operationListener.onSelectionChanged(true);
						}

						selectChildAtPoint(event.getX(), event.getY());
					} else {
						touchState = modeNone;

						if (operationListener != null) {
							operationListener.onSelectionChanged(false);
						}

					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves the selected points in every segment; if any segment reports the move
				// invalid, all segments return to their saved points, so edges stay consistent.
				// Drag points and cell layouts are then rebuilt.
				if (dragging) {
					final Point pt = new Point(x, y);
					boolean invalid = false;
					int segmentCount = templet.size();
					for (int i = 0; i < segmentCount; i++) {
						Polygon segment = templet.getSegment(i);
						invalid |= segment.moveSelected(pt, allChildRect.width(), allChildRect.height());
					}

					if (invalid) {
						for (int i = 0; i < segmentCount; i++) {
							Polygon segment = templet.getSegment(i);
							segment.restoreSavedPoints();
						}
					}

					dragPoints = templet.getDragPoints(currentOperationView.getCollage(), allChildRect.width(), allChildRect.height(), distanceProgress);
					baseDragPoints = templet.getDragPoints(currentOperationView.getCollage(), allChildRect.width(), allChildRect.height(), 0);

					if (dragPointView != null) {
						dragPointView.setDragPointList(dragPoints);
					}
					refreshChildren();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Ends an edge drag. Without a drag, an up or cancel in mode 0 during state 4
				// clears the selection.
				if (dragging) {
					dragging = false;
					final int segmentCount = templet.size();
					for (int i = 0; i < segmentCount; i++) {
						Polygon segment = templet.getSegment(i);
						segment.clearSelection();
					}
				} else if (getMode() == modeNone) {
					if (touchState == 4) {
						clearSelection();
					}
				}

				if (operationListener != null) {
					operationListener.onSelectionChanged(false);
				}
				break;
			default:
				break;
		}

		// In state 4 only the drag-point code above handles events, so cells cannot be scrolled or
		// scaled while edges are shown.
		if (touchState != 4) {
			gestureHelper.onTouchEvent(event);
		}
		return true;
	}


	@Override
	public boolean onDown(float x, float y) {
		// Skipped in states 2 and 5. The activity hears onSelect when the tap selects a cell,
		// otherwise onConfirm.
		if (getMode() == modeNone) {
			if (touchState != 2 && touchState != 5) {
				selectChildForTouch(x, y);
				if (touchState == 4 && currentOperationView != null) {
					activityCallback.onSelect(currentOperationView);
				} else {
					activityCallback.onConfirm();
				}
			}
		}
		return true;
	}

	// 实时更新子view状态
	@Override
	public boolean onScroll(float e1x, float e1y, float dx, float dy, float velocityX, float velocityY) {
		// In state 1 the scroll moves the image inside the cell. Once containsPoints reports true,
		// leaving the cell or reaching another cell switches to state 3 and starts a transform;
		// the topmost other cell under the finger becomes exchangeView.
		if (currentOperationView == null) return true;
		if (getMode() == modeNone) {
			if (touchState == modeOne) {
				int x = (int) (e1x - allChildRect.left);
				int y = (int) (e1y - allChildRect.top);
				CollageItem child;
				final RectF lastCurrent = currentOperationView.getCurrentRect();
				currentOperationView.onScroll(e1x - lastCurrent.left, e1y - lastCurrent.top,
						dx, dy, velocityX, velocityY);

				float[] pointContains = new float[2];
				boolean allContains = currentOperationView.containsPoints(pointContains);
				boolean containsCollage = false;
				boolean containsChild = false;
				if (allContains) {
					for (int i = getChildCount() - 1; i >= 0; i--) {
						if (!(getChildAt(i) instanceof CollageItem)) continue;
						child = (CollageItem) getChildAt(i);
						// 比较碰撞
						Region region = child.getRegion();
						if (currentOperationView != child) {
							boolean contains = region.contains(x, y);
							if (contains && !containsCollage && !containsChild) {
								child.setIsTouch(true);
								exchangeView = child;
								containsCollage = true;
							} else {
								child.setIsTouch(false);
							}
						} else {
							if (!containsCollage && currentOperationView.getRegion().contains(x, y)) {
								currentOperationView.setIsTouch(true);
								containsChild = true;
							}
						}

					}

					if (!containsCollage && !containsChild) {
						currentOperationView.setIsTouch(false);
						touchState = modeThree; // 选中
						activityCallback.onTransform(currentOperationView, e1x, e1y, pointContains[0], pointContains[1]);
						currentOperationView.setIsInChange(true);
					} else if (containsCollage) {
						currentOperationView.setIsTouch(false);
						touchState = modeThree; // 选中
						activityCallback.onTransform(currentOperationView, e1x, e1y, pointContains[0], pointContains[1]);
						currentOperationView.setIsInChange(true);
					} else if (containsChild) {
						currentOperationView.setIsTouch(true);
					} else {
						currentOperationView.setIsTouch(false);
					}


				} else {
					// Highlights only the current cell while the finger stays inside it.
					boolean contains = currentOperationView.getRegion().contains(x, y);
					if (contains) {
						currentOperationView.setIsTouch(true);

						for (int i = 0, j = getChildCount(); i < j; i++) {
							if (!(getChildAt(i) instanceof CollageItem)) continue;
							child = (CollageItem) getChildAt(i);
							if (child != currentOperationView) {
								child.setIsTouch(false);
							}
						}
					} else {
						currentOperationView.setIsTouch(false);
					}
				}

			} else if (touchState == modeThree) {
				// State 3 keeps moving the image, reports the finger to the activity, and
				// highlights the first other cell under the finger, or the current cell if no
				// other cell is under the finger.
				activityCallback.onTranslate(e1x, e1y);
				int x = (int) (e1x - allChildRect.left);
				int y = (int) (e1y - allChildRect.top);
				CollageItem child;
				final RectF lastCurrent = currentOperationView.getCurrentRect();
				currentOperationView.onScroll(e1x - lastCurrent.left, e1y - lastCurrent.top,
						dx, dy, velocityX, velocityY);

				boolean containsCollage = false;
				boolean containsChild = false;
				for (int i = getChildCount() - 1; i >= 0; i--) {
					if (!(getChildAt(i) instanceof CollageItem)) continue;
					child = (CollageItem) getChildAt(i);
					// 比较碰撞
					Region region = child.getRegion();
					if (currentOperationView != child) {
						boolean contains = region.contains(x, y);
						if (contains && !containsCollage && !containsChild) {
							child.setIsTouch(true);
							exchangeView = child;
							containsCollage = true;
						} else {
							child.setIsTouch(false);
						}
					} else {
						if (!containsCollage) {
							if (currentOperationView.getRegion().contains(x, y)) {
								currentOperationView.setIsTouch(true);
								containsChild = true;
							} else {
								currentOperationView.setIsTouch(false);
							}
						} else {
							currentOperationView.setIsTouch(false);
						}

					}

				}

			}
		} else if (getMode() == 1 && touchState == modeOne) {
			// Mode 1 maps the scroll into the current cell's space and, when sharing, shifts every
			// other cell by the same amount.
			final float[] pos = currentOperationView.mapPoint(-dx, -dy);
			if (isShareOperation()) {
				for (int i = getChildCount() - 1; i >= 0; i--) {
					if (!(getChildAt(i) instanceof CollageItem)) continue;
					CollageItem childItem = (CollageItem) getChildAt(i);
					if (currentOperationView != childItem) {
						childItem.translateBy(pos[0], pos[1]);
					}
				}
			}
		}


		return true;
	}

	/**
	 * Scaling applies only in state 2, with the focus converted to the current cell's coordinates.
	 */
	@Override
	public boolean onScale(float focusX, float focusY, float scale) {
		if (getMode() == modeNone) {
			if (touchState == modeTwo) {
				if (currentOperationView != null) {
					final RectF lastCurrent = currentOperationView.getCurrentRect();
					currentOperationView.onScale(focusX - lastCurrent.left, focusY - lastCurrent.top, scale);
				}
			}
		}

		return true;
	}

	@Override
	public boolean onRotateBegin() {
		return true;
	}

	@Override
	public void onScaleEnd() {
	}

	public CollageItem getCurrentOperationView() {
		return currentOperationView;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return true;
	}

	/**
	 * Rotation applies only in state 2, to the current cell.
	 */
	@Override
	public boolean onRotate(float angle) {
		if (getMode() == modeNone) {
			if (touchState == modeTwo) {
				if (currentOperationView != null) {
					currentOperationView.onRotate(angle);
				}
			}
		}
		return true;
	}

	@Override
	public void onRotateEnd() {
	}

	@Override
	public boolean onDoubleTap(float x, float y) {
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(float x, float y) {
		return false;
	}

	@Override
	public void onSingleTap(float x, float y) {

	}

	@Override
	public void onTapUp(float x, float y) {
		// In state 4 a tap only reports the state to the listener. Otherwise the activity confirms
		// and a swap happens when a long press or drag ended over a changed other cell, or state 5
		// picked a target; then highlights clear and the state returns to 0.
		if (getMode() == modeNone) {
			if (touchState == 4) {
				if (operationListener != null) {
					operationListener.onTouchStateChanged(touchState);
				}
			} else {
				activityCallback.onConfirm();
				if ((touchState == modeThree && currentOperationView != null
						&& exchangeView != null && currentOperationView != exchangeView
						&& exchangeView.hasChanged()) || (touchState == 5 && exchangeView != null)) {
					final BitmapBean viewBitmapBean = exchangeView.getBitmapBean();
					final BitmapBean curBitmapBean = currentOperationView.getBitmapBean();

					// rebuildCollage picks the view class from the bean type, so a swap involving
					// a type 4 bean swaps the lists and rebuilds instead of exchanging bitmaps.
					if (viewBitmapBean.type == 4 || curBitmapBean.type == 4) {
						currentOperationView = null;
						exchangeView = null;

						activityCallback.onDone();
						// 交换顺序
						swapBitmapBeans(viewBitmapBean, curBitmapBean);
						rebuildCollage();
						activityCallback.onUndo();
						// The listener removes itself, so onCancel runs once, after the
						// rebuilt cells have been laid out.
						addOnLayoutChangeListener(new OnLayoutChangeListener() {
							@Override
							public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
								activityCallback.onCancel();
								removeOnLayoutChangeListener(this);
							}
						});

						return;
					}

					// 交换顺序
					swapBitmapBeans(viewBitmapBean, curBitmapBean);

					// Saved before exchangeView is overwritten; originals are moved only when
					// present.
					Bitmap tmp = exchangeView.getBitmapById(0);
					Bitmap origin = exchangeView.getOriginalBitmap();

					exchangeView.setBitmaps(currentOperationView.getBitmapById(0), null, false);
					Bitmap oOrigin = currentOperationView.getOriginalBitmap();
					if (oOrigin != null) {
						exchangeView.setOriginalBitmap(oOrigin);
					}
					exchangeView.setBitmapBean(currentOperationView.getBitmapBean());
					exchangeView = null;
					currentOperationView.setBitmaps(tmp, null, false);
					if (origin != null) {
						currentOperationView.setOriginalBitmap(origin);
					}

					currentOperationView.setBitmapBean(viewBitmapBean);

					activityCallback.onDone();
					currentOperationView.setIsInChange(false);
				} else if (touchState == modeThree) {
					activityCallback.onFlip();
				}

				CollageItem baseChild;
				for (int i = 0, j = getChildCount(); i < j; i++) {
					if (!(getChildAt(i) instanceof CollageItem)) continue;
					baseChild = (CollageItem) getChildAt(i);
					baseChild.setIsTouch(false);
				}
				moveChildBy(currentOperationView, x, y);
				currentOperationView = null;
				touchState = modeNone;
			}
		} else if (getMode() == 1) {
			// In mode 1 a tap only resets the state.
			touchState = modeNone;
		}

	}

	@Override
	public boolean onMoveBegin(float x, float y) {
		return true;
	}

	@Override
	public void onLongPress(float x, float y) {
		if (getMode() == modeNone) {
			// 找到长按的子view
			if (touchState != 2) {
				beginChildChange(x, y);
			}
		}
	}

	/**
	 * Only cells holding an image lose their in-change flag.
	 */
	public void clearChangeFlags() {
		CollageItem child;
		for (int i = 0, j = getChildCount(); i < j; i++) {
			if (!(getChildAt(i) instanceof CollageItem)) continue;
			child = (CollageItem) getChildAt(i);
			if (child.hasImage()) {
				child.setIsInChange(false);
			}
		}
	}

	public void setCurrentTemplateIndex(int index) {
		if (currentOperationView != null) {
			currentOperationView.setTemplateIndex(index);
		}
	}

	public void setEditable(boolean enabled) {
		if (currentOperationView != null) {
			currentOperationView.setEditable(enabled);
		}
	}

	/**
	 * 替换单张图片
	 *
	 * @param bitmap    图片
	 * @return 返回源图属于第几张如果是单图返回0
	 */
	public int replaceBitmap(Bitmap bitmap, BitmapBean bitmapBean) {
		// Works only in state 4 with a selected cell and a non-null bitmap. Single mode puts the
		// bitmap and bean in every cell and in slot 0 of both lists; otherwise the slot is found
		// by bean equality, and a video cell triggers a rebuild since its type may change.
		int index = -1;
		if (touchState == 4 && currentOperationView != null && bitmap != null) {
			if (singleBitmapMode) {
				int n = getChildCount();
				for (int i = 0; i < n; i++) {
					if (!(getChildAt(i) instanceof CollageItem)) continue;
					CollageItem baseChild = (CollageItem) getChildAt(i);
					baseChild.setBitmaps(bitmap, null, false);
					baseChild.setOriginalBitmap(bitmap);
					baseChild.setBitmapBean(bitmapBean);
					sourceBitmaps.set(0, bitmap);
					bitmapBeans.set(0, bitmapBean);
				}
				index = 0;
			} else {
				BitmapBean tmpBBean = currentOperationView.getBitmapBean();
				index = bitmapBeans.indexOf(tmpBBean);
				if (index == -1) {
					// A missing bean throws only in debug builds; otherwise -1 is returned, and
					// the confirm and clear below still run.
					if (AdUtils.isDebug()) {
						throw new RuntimeException(getClass().getName() + ":index == -1");
					}
				} else {
					sourceBitmaps.set(index, bitmap);
					bitmapBeans.set(index, bitmapBean);
					if (currentOperationView instanceof CollageVideoView) {
						rebuildCollage();
					} else {
						currentOperationView.setBitmaps(bitmap, null, false);
						currentOperationView.setOriginalBitmap(bitmap);
						currentOperationView.setBitmapBean(bitmapBean);
					}
				}

			}

			activityCallback.onConfirm();
			clearSelection();
		}
		return index;
	}

	/**
	 * Returns to state 0 with nothing selected or highlighted and the drag points hidden.
	 */
	public void clearSelection() {
		CollageItem baseChild;
		for (int i = 0, j = getChildCount(); i < j; i++) {
			if (!(getChildAt(i) instanceof CollageItem)) continue;
			baseChild = (CollageItem) getChildAt(i);
			baseChild.setIsTouch(false);
		}

		hideDragPoints();
		touchState = 0;
		currentOperationView = null;
	}

	public void setFilterBitmap(Bitmap bitmap) {
		if (touchState == 4 && currentOperationView != null && bitmap != null) {
			currentOperationView.setFilterBitmap(bitmap);
		}
	}

	/**
	 * Needs a laid-out view and a non-empty list; in multi mode, cells past the list end keep
	 * their filter.
	 */
	public void setFilterBitmaps(List<Bitmap> bitmaps) {
		if (!laidOut) return;
		if (bitmaps == null || bitmaps.size() <= 0) return;
		int n = getChildCount();
		CollageItem baseChild;
		for (int i = 0; i < n; i++) {
			if (!(getChildAt(i) instanceof CollageItem)) continue;
			baseChild = (CollageItem) getChildAt(i);
			if (singleBitmapMode) {
				baseChild.setFilterBitmap(bitmaps.get(0));
			} else {
				if (i < bitmaps.size()) {
					baseChild.setFilterBitmap(bitmaps.get(i));
				}
			}
		}
	}

	public ArrayList<Bitmap> getSourceBitmaps() {
		return sourceBitmaps;
	}

	/**
	 * One entry per cell in child order, without removing repeats.
	 */
	public ArrayList<Bitmap> getCurrentBitmaps() {
		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		CollageItem baseChild;
		int n = getChildCount();
		for (int i = 0; i < n; i++) {
			if (!(getChildAt(i) instanceof CollageItem)) continue;
			baseChild = (CollageItem) getChildAt(i);
			bitmaps.add(baseChild.getBitmapAt(255));
		}
		return bitmaps;
	}

	public ArrayList<Bitmap> getCurrentBitmapsNotCup() {
		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		CollageItem baseChild;
		int n = getChildCount();
		for (int i = 0; i < n; i++) {
			if (!(getChildAt(i) instanceof CollageItem)) continue;
			baseChild = (CollageItem) getChildAt(i);
			bitmaps.add(baseChild.getBitmapById(0));
		}
		return bitmaps;
	}

	public void setFilterMode(boolean filter) {
		this.filterMode = filter;
	}

	public void setIsFilter(boolean isFilter) {
		this.isFilter = isFilter;
	}

	public boolean isFilterMode() {
		return filterMode;
	}

	/**
	 * Returns null unless a cell is selected in state 4.
	 */
	public Bitmap getCurrentSourceBitmap() {
		if (touchState == 4 && currentOperationView != null) {
			return currentOperationView.getBitmapById(0);
		}

		return null;
	}

	/**
	 * Needs a current cell, since it reads currentOperationView directly;
	 * getCurrentOriginBitmapHashCode returns -1 when none is set.
	 */
	public Bitmap getCurrentOriginBitmap() {
		return currentOperationView.getOriginalBitmap();
	}

	public int getCurrentOriginBitmapHashCode() {
		return currentOperationView != null ? currentOperationView.getOriginalBitmapHashCode() : -1;
	}

	public void setShareOperation(boolean shareOperation) {
		this.shareOperation = shareOperation;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public boolean isShareOperation() {
		return shareOperation;
	}

	public boolean isListMode() {
		return listMode;
	}

	public void setList(boolean fs) {
		listMode = fs;
	}

	/**
	 * 清除源图
	 */
	public void clearSourceBitmaps() {
		if (sourceBitmaps != null) {
			sourceBitmaps.clear();
		}
		for (int i = 0, j = getChildCount(); i < j; i++) {
			if (getChildAt(i) instanceof CollageItem) {
				((CollageItem) getChildAt(i)).clearImages();
			}
		}
	}

	public void pauseChildren() {
		for (int i = 0, j = getChildCount(); i < j; i++) {
			if (getChildAt(i) instanceof CollageItem) {
				((CollageItem) getChildAt(i)).reset();
			}
		}
	}

	/**
	 * Finds both beans by identity, with a bean that is not found keeping index 0, then exchanges
	 * the two slots in both lists. Beans [A,B,C] and bitmaps [s0,s1,s2] swapping A and C give
	 * [C,B,A] and [s2,s1,s0], and the listener hears (0, 2).
	 */
	public void swapBitmapBeans(BitmapBean bean1, BitmapBean bean2) {
		BitmapBean item;
		int index1 = 0;
		int index2 = 0;
		for (int i = 0, j = bitmapBeans.size(); i < j; i++) {
			item = bitmapBeans.get(i);
			if (item == bean1) {
				index1 = i;
			} else if (item == bean2) {
				index2 = i;
			}
		}
		bitmapBeans.remove(index1);
		bitmapBeans.add(index1, bean2);
		bitmapBeans.remove(index2);
		bitmapBeans.add(index2, bean1);
		Bitmap pic1 = sourceBitmaps.get(index2);
		Bitmap pic2 = sourceBitmaps.remove(index1);
		sourceBitmaps.add(index1, pic1);
		sourceBitmaps.remove(index2);
		sourceBitmaps.add(index2, pic2);
		if (bitmapExchangeListener != null) {
			bitmapExchangeListener.onExchange(index1, index2);
		}
	}

	public void setPlaying(final boolean play) {

		// A change pauses media cells at once; the new state is stored and applied 100 ms later,
		// so until then playing still holds the old value.
		if (this.playing != play) {
			pausePlayback();
		}

		postDelayed(new Runnable() {
			@Override
			public void run() {
				playing = play;
				if (play) {
					resumePlayback();
				} else {
					stopPlayback();
				}
			}
		}, 100);
	}

	/**
	 * Refreshes every GIF or video cell and starts each GIF cell from offset 0.
	 */
	public void resumePlayback() {
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (!(view instanceof CollageItem)) continue;
			CollageItem child = (CollageItem) view;
			BitmapBean bb = child.getBitmapBean();
			if (bb != null && (bb.type == 1 || bb.type == 4)) {
				child.refresh();
			}

			if (bb != null && bb.type == 1) {
				((CollagePathView) child).setStartOffset(0);
			}
		}
	}

	public void pausePlayback() {
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (!(view instanceof CollageItem)) continue;
			CollageItem child = (CollageItem) view;
			BitmapBean bb = child.getBitmapBean();
			if (bb != null && (bb.type == 1 || bb.type == 4)) {
				child.reset();
			}
		}
	}

	/**
	 * The first media cell in child order is refreshed and the rest are rewound and reset. GIF
	 * cells get start offsets equal to the summed durations of the media cells before them: a 3000
	 * video then a 2000 GIF gives the GIF offset 3000.
	 */
	public void stopPlayback() {
		int startOffset = 0;
		boolean is = true;
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (!(view instanceof CollageItem)) continue;
			CollageItem child = (CollageItem) view;
			if (is && child.getBitmapBean() != null
					&& (child.getBitmapBean().type == 4
					|| child.getBitmapBean().type == 1)) {
				child.refresh();
				// 跳过第一个
				is = false;
			} else {
				if (view instanceof CollageVideoView) {
					((CollageVideoView) child).rewind();
				} else if (view instanceof CollagePathView) {
					((CollagePathView) child).rewindGif();
				}
				child.reset();
			}
			BitmapBean bb = child.getBitmapBean();
			if (bb != null && (bb.type == 1 || bb.type == 4)) {
				if (view instanceof CollagePathView) {
					((CollagePathView) child).setStartOffset(startOffset);
				}
				startOffset += bb.duration;
			}
		}
	}

	/**
	 * Every bean in the list must be non-null.
	 */
	private boolean hasMediaBean() {
		for (BitmapBean bb : bitmapBeans) {
			if (bb.type == 4 || bb.type == 1) return true;
		}
		return false;
	}

	public void pauseVideoViews() {
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof CollageVideoView) {
				((CollageVideoView) view).replay();
			}
		}
	}

	/**
	 * Produces one state per video cell and per GIF path cell in child order, with source size,
	 * duration, path and orientation copied from the bean. When not playing, level is the running
	 * total of earlier durations, so the clips follow one another.
	 */
	public ArrayList<ImageState> getVideoConfigs(boolean dynamic) {
		ArrayList<ImageState> imageStates = new ArrayList<ImageState>();
		int level = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof CollageVideoView) {
				final CollageVideoView child = (CollageVideoView) view;
				BitmapBean bb = child.getBitmapBean();
				ImageState state = new ImageState();
				state.visible = child.isVideoPlaying();
				state.id = bb.height;
				state.order = bb.width;
				state.index = (int) bb.duration;
				state.label = bb.path;
				state.selected = bb.orientation;
				state.level = level;

				if (!playing) {
					level += state.index;
				}

				final Matrix drawMatrix = child.getComposedMatrix();
				float[] values = new float[9];
				drawMatrix.getValues(values);
				final Rect rect = getOutputSize();
				drawMatrix.mapRect(new RectF(0, 0, bb.width, bb.height));

				final float width = allChildRect.width();
				final float height = allChildRect.height();
				final Region region = child.getRegion();

				final float originWidth = bb.width;
				final float originHeight = bb.height;

				final Matrix oppMatrix = child.getOppMatrix();
				float[] matrixValues = new float[9];
				oppMatrix.getValues(matrixValues);
				// 预览尺寸到输出尺寸的缩放
				final float scaleOut = rect.width() / width;
				final Rect bounds = region.getBounds();
				final RectF bitmapRect = new RectF(bounds.left * scaleOut, bounds.top * scaleOut,
						bounds.right * scaleOut, bounds.bottom * scaleOut);

				final RectF previewRectF = child.getMappedBitmapRect(child.getDrawMatrix());
				final RectF scaledRectF = new RectF(previewRectF.left * scaleOut, previewRectF.top * scaleOut,
						(previewRectF.width() + previewRectF.left) * scaleOut, (previewRectF.height() + previewRectF.top) * scaleOut);
				// Output scale of the source: the cell's output width times the draw matrix's x
				// scale, over the source width.
				state.scale = bitmapRect.width() * values[0] / originWidth;

				// The origin is the cell's output corner, moved right or down when the image
				// starts inside the cell; when it starts outside, that overhang becomes the crop's
				// left or top. With factor 2, a region left of 100 and an image left of -30 give
				// origin x 200 and crop left 60.
				float startX = bitmapRect.left + .5f;
				float startY = bitmapRect.top + .5f;
				int left = 0, top = 0;
				int right, bottom;
				if (scaledRectF.left > 0) {
					startX += scaledRectF.left;
				} else {
					left = (int) (left - scaledRectF.left);
				}

				if (scaledRectF.top > 0) {
					startY += scaledRectF.top;
				} else {
					top = (int) (top - scaledRectF.top);
				}

				// At an x scale of 1 or more the crop is the whole cell; below that it is limited
				// by the image's drawn extent and by its scaled source size.
				if (matrixValues[0] >= 1.0f) {
					right = (int) (left + bitmapRect.width());
					bottom = (int) (top + bitmapRect.height());
				} else {
					final float drawRectWidth = scaledRectF.right;
					final float drawRectHeight = scaledRectF.bottom;
					float realWidth, realheight;
					realWidth = (scaledRectF.left > 0) ? drawRectWidth - scaledRectF.left
							: bitmapRect.width();
					realheight = (scaledRectF.top > 0) ? drawRectHeight - scaledRectF.top
							: bitmapRect.height();
					realWidth = Math.min(realWidth, bitmapRect.width());
					realheight = Math.min(realheight, bitmapRect.height());
					realWidth = Math.min(realWidth, originWidth * state.scale);
					realheight = Math.min(realheight, originHeight * state.scale);
					right = (int) (realWidth + left);
					bottom = (int) (realheight + top);
				}

				state.origin = new Point((int) startX, (int) startY);
				state.bounds = new Rect(left, top, right, bottom);

				imageStates.add(state);
			} else if (view instanceof CollagePathView) {
				final CollagePathView child = (CollagePathView) view;
				BitmapBean bb = child.getBitmapBean();
				if (bb == null || bb.type != 1) {
					continue;
				}
				ImageState state = new ImageState();
				state.visible = false;
				state.id = child.getBitmapHeight();
				state.order = child.getBitmapWidth();
				state.index = (int) bb.duration;
				state.label = bb.path;
				state.selected = bb.orientation;
				state.level = level;

				// level 只有 playing 状态为 false 的情况下才增加 offset
				if (!playing) {
					level += state.index;
				}

				final Matrix drawMatrix;
				// The child count includes the drag-point overlay, so up to two children after a
				// rebuild means a single cell; that case, when not dynamic, uses the opp matrix.
				if (!dynamic && getChildCount() <= 2) {
					drawMatrix = child.getOppMatrix();
				} else {
					drawMatrix = child.buildDrawMatrix();
				}

				float[] values = new float[9];
				drawMatrix.getValues(values);
				final Rect rect = getOutputSize();
				drawMatrix.mapRect(new RectF(0, 0, child.getBitmapWidth(), child.getBitmapHeight()));

				final float width = allChildRect.width();
				final float height = allChildRect.height();
				final Region region = child.getRegion();

				final float originWidth = child.getBitmapWidth();
				final float originHeight = child.getBitmapHeight();

				final Matrix oppMatrix = child.getOppMatrix();
				float[] matrixValues = new float[9];
				oppMatrix.getValues(matrixValues);
				// 预览尺寸到输出尺寸的缩放
				final float scaleOut = rect.width() / width;
				final Rect bounds = region.getBounds();
				final RectF bitmapRect = new RectF(bounds.left * scaleOut, bounds.top * scaleOut,
						bounds.right * scaleOut, bounds.bottom * scaleOut);

				final RectF previewRectF = child.mapImageRect(child.getDrawMatrix());
				final RectF scaledRectF = new RectF(previewRectF.left * scaleOut, previewRectF.top * scaleOut,
						(previewRectF.width() + previewRectF.left) * scaleOut, (previewRectF.height() + previewRectF.top) * scaleOut);
				state.scale = bitmapRect.width() * values[0] / originWidth;

				float startX = bitmapRect.left + .5f;
				float startY = bitmapRect.top + .5f;
				int left = 0, top = 0;
				int right, bottom;
				if (scaledRectF.left > 0) {
					startX += scaledRectF.left;
				} else {
					left = (int) (left - scaledRectF.left);
				}

				if (scaledRectF.top > 0) {
					startY += scaledRectF.top;
				} else {
					top = (int) (top - scaledRectF.top);
				}

				if (matrixValues[0] >= 1.0f) {
					right = (int) (left + bitmapRect.width());
					bottom = (int) (top + bitmapRect.height());
				} else {
					final float drawRectWidth = scaledRectF.right;
					final float drawRectHeight = scaledRectF.bottom;
					float realWidth, realheight;
					realWidth = (scaledRectF.left > 0) ? drawRectWidth - scaledRectF.left
							: bitmapRect.width();
					realheight = (scaledRectF.top > 0) ? drawRectHeight - scaledRectF.top
							: bitmapRect.height();
					realWidth = Math.min(realWidth, bitmapRect.width());
					realheight = Math.min(realheight, bitmapRect.height());
					realWidth = Math.min(realWidth, originWidth * state.scale);
					realheight = Math.min(realheight, originHeight * state.scale);
					right = (int) (realWidth + left);
					bottom = (int) (realheight + top);
				}

				state.origin = new Point((int) startX, (int) startY);
				state.bounds = new Rect(left, top, right, bottom);

				imageStates.add(state);
			}
		}
		return imageStates;
	}

	public RectF getContentRectOfScreen() {
		// Centres the area inside viewRect, which matches allChildRect offset by viewRect's left
		// and top because the area is already centred.
		float sl = viewRect.left + (viewRect.width() - allChildRect.width()) / 2f;
		float st = viewRect.top + (viewRect.height() - allChildRect.height()) / 2f;
		float sr = allChildRect.width() + sl;
		float sb = allChildRect.height() + st;
		RectF rectF = new RectF(sl, st, sr, sb);
		return rectF;
	}

	public void setOnBitmapExchangeListener(OnBitmapExchangeListener bitmapExchangeListener) {
		this.bitmapExchangeListener = bitmapExchangeListener;
	}

	public float getGifBgFrame() {
		if (gifDrawable != null) {
			// Background GIF position scaled to 0–1000 of its length: 500 ms into a 2000 ms GIF
			// gives 250.
			return gifDrawable.getCurrentPosition() * 1.0f / gifDrawable.getDuration() * 1000;
		}
		return 0;
	}

	/**
	 * Longest duration among all beans, GIF or video, truncated to an int.
	 */
	public int getVideoDuration() {
		float duration = 0;
		for (BitmapBean bb : bitmapBeans) {
			if (bb.duration > duration) {
				duration = bb.duration;
			}
		}
		return (int) duration;
	}

	// 背景是否为颜色
	public boolean isBgColor() {
		return this.bgIsColor;
	}

	public void setOnOperationListener(OnOperationListener operationListener) {
		this.operationListener = operationListener;
	}

	public Contour getTemplate() {
		return templet;
	}

	public AspectRatio getRatio() {
		return ratio;
	}


	/**
	 * Applies to every child, the overlay included; renderCollage skips cells that are not
	 * visible.
	 */
	public void setHideTemplate(boolean hidden) {
		templateHidden = hidden;
		for (int i = 0; i < getChildCount(); i++) {
			View childAt = getChildAt(i);
			if (hidden) {
				childAt.setVisibility(INVISIBLE);
			} else {
				childAt.setVisibility(VISIBLE);
			}
		}
	}

	// 针对单子view处理
	public Integer getSelectedChildValue(boolean brightness) {
		// With no selection, the scan runs from the top child down and keeps overwriting, so it
		// ends on the lowest-index cell, which then stays selected; with no cells the result is 0.
		Integer value;
		int i = 0;
		if (currentOperationView != null) {
			value = currentOperationView.getBitmapHash(brightness);
		} else {
			for (int j = getChildCount() - 1; j >= 0; j--) {
				if (getChildAt(j) instanceof CollageItem) {
					currentOperationView = (CollageItem) getChildAt(j);
				}
			}

			if (currentOperationView != null) {
				value = currentOperationView.getBitmapHash(brightness);
			} else {
				value = i;
			}
		}
		// A capture (brightness false) takes the other cells' GL views too, so each keeps its look.
		for (int j = 0; !brightness && j < getChildCount(); j++) {
			if (getChildAt(j) instanceof CollageItem && getChildAt(j) != currentOperationView) {
				((CollageItem) getChildAt(j)).getBitmapHash(false);
			}
		}

		return value;
	}

	/**
	 * Same fallback as getSelectedChildValue: the first cell becomes current before being
	 * recycled.
	 */
	public void resetSelectedChild() {
		if (currentOperationView != null) {
			currentOperationView.recycle();
		} else {
			for (int j = getChildCount() - 1; j >= 0; j--) {
				if (getChildAt(j) instanceof CollageItem) {
					currentOperationView = (CollageItem) getChildAt(j);
				}
			}
			if (currentOperationView != null) {
				currentOperationView.recycle();
			}
		}
	}

	/**
	 * Falls back to the first cell, which stays selected, and passes the filter list to it.
	 */
	public void applyFilters(List<FilterAdjustItem> list, FilterAdjustItem selectItem) {
		if (currentOperationView == null) {
			for (int i = getChildCount() - 1; i >= 0; i--) {
				if (getChildAt(i) instanceof CollageItem) {
					currentOperationView = (CollageItem) getChildAt(i);
				}
			}
		}

		if (currentOperationView != null) {
			currentOperationView.setImages(list, selectItem);
		}
	}

	public void setFilter(GPUImageFilter filter) {
		if (currentOperationView == null) {
			for (int i = getChildCount() - 1; i >= 0; i--) {
				if (getChildAt(i) instanceof CollageItem) {
					currentOperationView = (CollageItem) getChildAt(i);
				}
			}
		}

		if (currentOperationView != null) {
			currentOperationView.setFilter(filter);
		}
	}

	public void setFilterValue(int progress) {
		if (currentOperationView != null) {
			currentOperationView.setFilterValue(progress);
		} else {
			for (int i = getChildCount() - 1; i >= 0; i--) {
				if (getChildAt(i) instanceof CollageItem) {
					currentOperationView = (CollageItem) getChildAt(i);
				}
			}
			if (currentOperationView != null) {
				currentOperationView.setFilterValue(progress);
			}
		}
	}

	/**
	 * onSelectionChanged fires during touch handling as cells are hit or missed;
	 * onTouchStateChanged fires only from onTapUp in state 4.
	 */
	public interface OnOperationListener {
		void onTouchStateChanged(int state);

		void onSelectionChanged(boolean hasSelected);
	}

	/**
	 * Receives the two list positions exchanged by swapBitmapBeans.
	 */
	public interface OnBitmapExchangeListener {
		void onExchange(int srcIndex, int destIndex);
	}
}
