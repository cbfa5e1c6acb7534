/*
 * Draws a small preview for a collage layout or an aspect ratio. With a ratio set, it fits a frame
 * of that ratio into the view and outlines each grid cell; it draws a labelled rectangle when no
 * item is set and a crossed circle when the item has no points. Without a ratio it draws only a
 * plain circle. onDraw and drawReLabel share one Paint.
 */
package com.syneno.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.android.absbase.utils.DimenUtils
import com.android.absbase.utils.ScreenUtils
import com.syneno.R
import com.syneno.function.camera.grid.GridLayouts.GridLayout
import com.syneno.ui.view.camera.AspectRatio
import kotlin.math.min

class CameraCollageItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

	private val linePaint: Paint = Paint()
	var selectedState: Boolean = false
		set(value) {
			field = value
			invalidate()
		}

	/**
	 * 拼图布局数据
	 */
	var item: GridLayout? = null
		set(value) {
			field = value
			invalidate()
		}

	/**
	 * view的比例
	 */
	var ratio: AspectRatio? = null
		set(value) {
			field = value
			// Each new ratio starts its label from the default size again; drawReLabel shrinks
			// only the paint's size and never writes back to textSize.
			textSize = defaultTextSize
			invalidate()
		}

	var dottedLine: Boolean = false
		set(value) {
			field = value
			invalidate()
		}

	/**
	 * Unlike the properties above, changing this doesn't invalidate the view; the new colour shows
	 * at the next draw.
	 */
	var lineColor: Int = Color.WHITE

	var unSelectedColor: Int = DimenUtils.getColor(R.color.camera_cameraCollageItemView_unselected_color)

	private val strokeWidth: Float = ScreenUtils.dpToPxF(2f)


	var defaultTextSize: Float = ScreenUtils.dpToPxF(8f)
	/**
	 * 控件的欧字号大小
	 */
	var textSize: Float = defaultTextSize

	/**
	 * Moves each cell corner inward so that neighbouring cell outlines stay apart.
	 */
	private val cornerInterval: Float = ScreenUtils.dpToPxF(2f)


	var currentSelectItemGridIndex: Int = -1

	private val dashPathEffect: DashPathEffect

	init {
		linePaint.isAntiAlias = true
		dashPathEffect = DashPathEffect(floatArrayOf(8F, 4F), 0F)
	}

	fun setCollageItem(item: GridLayout?) {
		this.item = item
		textSize = defaultTextSize
	}

	override fun onDraw(canvas: Canvas?) {
		super.onDraw(canvas)
		canvas ?: return
		// Style and width are set on every draw because drawReLabel leaves the shared paint in
		// FILL style with width 1.
		linePaint.color = if (selectedState) lineColor else unSelectedColor
		linePaint.strokeWidth = strokeWidth
		linePaint.style = Paint.Style.STROKE
		val centerX = width / 2f
		val centerY = height / 2f
		if (dottedLine) {
			linePaint.pathEffect = dashPathEffect
		} else {
			linePaint.pathEffect = null
		}
		if (ratio != null) {
			val aspectRatio = ratio!!.value
			// The value is read as width over height, and -1 is handled as a square frame.
			val relativeRatio = if (aspectRatio == -1F) 1F else aspectRatio
			var viewWidth = width.toFloat()
			var viewHeight = height.toFloat()
			// Keeps the width for wide ratios and the height otherwise: a 120x120 view with ratio
			// 2 gives a 120x60 frame, and with ratio 0.75 a 90x120 frame.
			if (relativeRatio > 1) {
				viewHeight = viewWidth / relativeRatio
			} else {
				viewWidth = relativeRatio * viewHeight
			}

			if (item != null) {
				item!!.points?.also { list ->
					val offsetLeft = (width - viewWidth) / 2f
					val offsetTop = (height - viewHeight) / 2f
					list.forEachIndexed { pointIndex, it ->
						val p1 = it[0] * viewWidth + cornerInterval + offsetLeft
						val p1y = it[1] * viewHeight + cornerInterval + offsetTop
						val p2 = it[2] * viewWidth - cornerInterval + offsetLeft
						val p2y = it[3] * viewHeight + cornerInterval + offsetTop
						val p3 = it[4] * viewWidth - cornerInterval + offsetLeft
						val p3y = it[5] * viewHeight - cornerInterval + offsetTop
						val p4 = it[6] * viewWidth + cornerInterval + offsetLeft
						val p4y = it[7] * viewHeight - cornerInterval + offsetTop
						// Each edge is lengthened by half the stroke at both ends so the
						// butt-capped segments meet at the corners without notches.
						val selectInterval = strokeWidth / 2

						canvas.drawLines(floatArrayOf(
								p1 - selectInterval, p1y,
								p2 + selectInterval, p2y,
								p2, p2y - selectInterval,

								p3, p3y + selectInterval,
								p3 + selectInterval, p3y,
								p4 - selectInterval, p4y,

								p4, p4y + selectInterval,
								p1, p1y - selectInterval),
								linePaint)
					}
				} ?: kotlin.run {
					// No cell points: draw a circle crossed by a diagonal line.
					val radius = min(centerX, centerY) - strokeWidth
					canvas.drawCircle(centerX, centerY, radius, linePaint)
					// Turning the canvas -45 degrees about the centre makes the vertical line
					// below a diagonal across the circle.
					canvas.rotate(-45f, centerX, centerY)
					canvas.drawLine(centerX, centerY - radius, centerX, centerY + radius, linePaint)
				}
			} else {
				// Outlines the fitted frame, inset by the stroke width so the outline stays inside
				// it.
				canvas.drawRect(
						centerX - viewWidth / 2 + strokeWidth,
						centerY - viewHeight / 2 + strokeWidth,
						centerX + viewWidth / 2 - strokeWidth,
						centerY + viewHeight / 2 - strokeWidth,
						linePaint
				)
				val ratioText = ratio!!.label
				drawReLabel(textSize, canvas, ratioText, linePaint, viewWidth, centerX, centerY)
			}
		} else {
			// Without a ratio the item is ignored.
			canvas.drawCircle(centerX, centerY, Math.min(centerX, centerY) - strokeWidth, linePaint)
		}
	}

	// Shrinks the font step by step until the label fits inside the frame, then draws it centered.
	private fun drawReLabel(fontSize: Float, canvas: Canvas, ratioText: String?, linePaint: Paint, viewWidth: Float, centerX: Float, centerY: Float) {
		linePaint.textSize = fontSize
		linePaint.style = Paint.Style.FILL
		linePaint.strokeWidth = 1f
		var textWidth = linePaint.measureText(ratioText)
		// The limit is the frame width minus one stroke on each side; the size drops by 1 px per
		// step until the label fits.
		if (textWidth > viewWidth - strokeWidth * 2) {
			var temp = fontSize
			do {
				temp -= 1
				linePaint.textSize = temp
				textWidth = linePaint.measureText(ratioText)
				if (textWidth <= viewWidth - strokeWidth * 2) {
					break
				}
			} while (true)
		}
		val fontMetrics = linePaint.fontMetrics
		// fontMetrics.top is negative, so subtracting half of top plus leading and half of bottom
		// moves the baseline to centre the glyphs vertically on centerY.
		canvas.drawText(ratioText, centerX - textWidth / 2f, centerY - (fontMetrics.top + fontMetrics.leading) / 2 - fontMetrics.bottom / 2, linePaint)
	}
}
