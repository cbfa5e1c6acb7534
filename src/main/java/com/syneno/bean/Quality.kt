/*
 * Holds one immutable set of output settings: width, height, crf, preset, profile and outFormat.
 * Only code in the same module can construct one.
 */
package com.syneno.bean

data class Quality internal constructor(val width: Int,
                                        val height: Int,
                                        val crf: Int,
                                        val preset: String,
                                        val profile: String,
                                        val outFormat: Int) {

    companion object
}
