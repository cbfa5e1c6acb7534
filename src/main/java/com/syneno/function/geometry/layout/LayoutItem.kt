package com.syneno.function.geometry.layout

/**
 * One slot of a free arrangement: its centre as fractions of the container, its width in pixels
 * and its rotation in degrees.
 */
class LayoutItem(val centerX: Float, val centerY: Float, val width: Float, val rotation: Float)
