/*
 * Places up to one bitmap per slot of a layout template inside a container, keeping each bitmap's
 * aspect ratio. arrange looks up the template for the bitmap count, turns each slot's fractional
 * center into container coordinates and adds one image bean per non-null bitmap with the slot's
 * rotation.
 */
package com.syneno.function.geometry2

import android.graphics.Bitmap
import android.graphics.RectF
import com.syneno.bean.BitmapBean
import com.syneno.function.edit.ui.MediaContainerView
import com.syneno.function.geometry.layout.LayoutItem
import com.syneno.utils.ViewUtils

object BitmapArranger {
    fun canArrange(bitmaps: List<Bitmap>?): Boolean =
        bitmaps != null && LayoutTemplates.forCount(bitmaps.size) != null

    fun arrange(container: MediaContainerView, bitmaps: List<Bitmap?>?, filterTypes: List<BitmapBean>?) {
        // The container is cleared before any check, so every early return leaves it empty.
        container.clearBeans()
        if (bitmaps == null || filterTypes == null) {
            return
        }
        // This guard keeps filterTypes[index] in range for every bitmap index.
        if (bitmaps.size > filterTypes.size) {
            return
        }

        val template = LayoutTemplates.forCount(bitmaps.size) ?: return

        val bounds = ViewUtils.getViewRect(container)
        val w = bounds.width()
        val h = bounds.height()

        bitmaps.forEachIndexed { index, bitmap ->
            val item: LayoutItem = template[index]
            if (bitmap != null) {
                val bw = bitmap.width
                val bh = bitmap.height

                // The item width is absolute; its center is given as a fraction of the container
                val itemWidth = item.width
                val centerX = item.centerX * w + bounds.left
                val centerY = item.centerY * h + bounds.top

                val halfWidth = itemWidth / 2f
                // Height follows the bitmap's aspect ratio: a 200x100 bitmap in a 300-wide slot
                // gives half sizes 150 by 75 and a scale of 1.5.
                val halfHeight = bh * itemWidth / bw / 2f
                val position = RectF(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight)

                val scale = itemWidth / bw
                // Type 4 maps to 7, and any other type maps to 6.
                val filterType = if (filterTypes[index].type == 4) 7 else 6
                container.addImageBean(bitmap, position, item.rotation, scale, filterType)
            }
        }

        container.clearSelection()
    }
}
