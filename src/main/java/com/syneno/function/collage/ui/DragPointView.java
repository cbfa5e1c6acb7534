/*
 * Draws a rounded handle for each DragPoint and finds which one a touch hits. onDraw sizes a
 * handle as half the point's extent along its orientation and handleLength across it, places it on
 * the point, rotates it and shifts it by the point's offset. findTouchedPoint tests the points in
 * list order and returns the first index hit. It writes the vector from the touch to that point
 * into the supplied DragPoint, or returns -1.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.android.absbase.utils.ScreenUtils;
import com.syneno.R;
import com.syneno.function.collage.layout.DragPoint;

import java.util.List;

public class DragPointView extends View {
	/**
	 * Touch slop of 20dp in pixels, used both for distance from a handle line and for the diagonal
	 * test.
	 */
	private static final int TOUCH_TOLERANCE = ScreenUtils.dpToPx(20.0F);
	
	private List<DragPoint> dragPoints;
	private final int       handleLength;
	private final int       handleRadius;
	private final RectF rect;
	
	private final int borderHalf;
	
	private Paint paint;
	
	public DragPointView(Context context) {
		super(context);
		
		handleLength = ScreenUtils.dpToPx(8.0F);
		handleRadius = ScreenUtils.dpToPx(4.0F);
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getResources().getColor(R.color.accent_color));
		rect        = new RectF();
		borderHalf = getResources().getDimensionPixelSize(R.dimen.image_collage_border_width) / 2;
	}
	
	public void setDragPointList(List<DragPoint> dragPoints) {
		this.dragPoints = dragPoints;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (this.dragPoints == null || this.dragPoints.size() <= 0) {
			return ;
		}
		
		for (DragPoint p : dragPoints) {
			// Each point's transforms are saved and restored so they do not build up across
			// points.
			canvas.save();
			float width, height;
			
			if(p.orientation == 0){
				width = p.width / 2;
				height = handleLength;
			} else {
				width = handleLength;
				height = p.height / 2;
			}
			
			rect.set(0, 0, width, height);
			// After this translate the origin is the handle's top-left corner, so the rotation
			// turns the handle about that corner, not its center.
			canvas.translate(p.x - width / 2, p.y - height / 2);
			canvas.rotate(p.rotation);
			// The offset moves the handle across its length, along y for orientation 0 and along x
			// otherwise, in rotated coordinates.
			if(p.orientation == 0) {
				canvas.translate(0, p.offset);
			} else {
				canvas.translate(p.offset, 0);
			}
			canvas.drawRoundRect(rect, handleRadius, handleRadius, paint);
			canvas.restore();
		}
	}
	
	public int findTouchedPoint(Point p, DragPoint offset) {
		if (p == null || offset == null) {
			return -1;
		}
		
		if (this.dragPoints == null || this.dragPoints.size() <= 0) {
			return -1;
		}
		
		for (int i=0; i<this.dragPoints.size(); i++) {
			DragPoint dp = this.dragPoints.get(i);
			
			// vertical handle
			if (dp.width == 0 && Math.abs(p.x - dp.x) < TOUCH_TOLERANCE
					&& p.y > (dp.y - dp.height/4) && p.y < (dp.y + dp.height/4)) {
				offset.set(dp.x - p.x, dp.y - p.y);
				return i;
			}
			
			// horizontal handle
			if (dp.height == 0 && Math.abs(p.y - dp.y) < TOUCH_TOLERANCE
					&& p.x > (dp.x - dp.width/4) && p.x < (dp.x + dp.width/4)) {
				offset.set(dp.x - p.x, dp.y - p.y);
				return i;
			}
			
			// border
			if (p.x > dp.x - dp.width /4 && p.x < dp.x + dp.width /4
					&& p.y > dp.y - dp.height/4 && p.y < dp.y + dp.height/4) {
				PointF start, end;
				if(dp.orientation == 1) {
					start = new PointF(dp.x - dp.width / 2, dp.y + dp.height / 2);
					end = new PointF(dp.x + dp.width / 2, dp.y - dp.height / 2);
				} else {
					start = new PointF(dp.x - dp.width / 2, dp.y - dp.height / 2);
					end = new PointF(dp.x + dp.width / 2, dp.y + dp.height / 2);
				}
				
				double diffStart = Math.sqrt(Math.pow(start.x - p.x, 2) + Math.pow(start.y - p.y, 2));
				double diffEnd   = Math.sqrt(Math.pow(end.x - p.x, 2) + Math.pow(end.y - p.y, 2));
				
				double diff = Math.abs(
					Math.sqrt(Math.pow(start.x - end.x, 2) + Math.pow(start.y - end.y, 2))
					- diffStart - diffEnd
				);
				if(diff < TOUCH_TOLERANCE) {
					offset.set(dp.x - p.x, dp.y - p.y);
					return i;
				}
			}
		}
		return -1;
	}
}
