/*
 * Value holder pairing a type code with resource ids and a URL.
 */
package com.syneno.ui.view

data class BannerBean(
        val type: Int = 4,
        val resId: Int = -1,
        val url: String = "",
        val defaultResId: Int = -1
)
