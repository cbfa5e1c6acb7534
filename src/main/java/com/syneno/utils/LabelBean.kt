/*
 * Label text with optional nested sub-labels and a mutable selection flag.
 */
package com.syneno.utils

data class LabelBean(val labelText: String, val subs: List<LabelBean>?, var isSelected: Boolean)
