/*
 * Pairs a display text with a lock flag as an immutable value compared by content.
 */
package com.syneno.bean

data class QualityAdapterBean(val text: String, val lock: Boolean)
