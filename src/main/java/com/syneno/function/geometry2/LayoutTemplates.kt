package com.syneno.function.geometry2

import com.syneno.function.geometry.layout.LayoutItem

/**
 * Slots for one to nine pictures: a grid of about square shape, each picture centred in its grid
 * cell at 80% of a 1080 pixel wide container's cell width, upright.
 */
object LayoutTemplates {
    private const val MAX_COUNT = 9
    private const val REFERENCE_WIDTH = 1080f

    fun forCount(count: Int): List<LayoutItem>? {
        if (count < 1 || count > MAX_COUNT) return null
        val columns = Math.ceil(Math.sqrt(count.toDouble())).toInt()
        val rows = (count + columns - 1) / columns
        return List(count) { index ->
            val column = index % columns
            val row = index / columns
            LayoutItem((column + 0.5f) / columns, (row + 0.5f) / rows,
                REFERENCE_WIDTH * 0.8f / columns, 0f)
        }
    }
}
