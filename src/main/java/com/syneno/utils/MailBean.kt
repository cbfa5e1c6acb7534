/*
 * Groups the chosen labels, the message text and the attached bitmaps into one value.
 */
package com.syneno.utils

import com.syneno.bean.BitmapBean

data class MailBean(val labelList: List<LabelBean>, val text: String, val annexList: List<BitmapBean>)
