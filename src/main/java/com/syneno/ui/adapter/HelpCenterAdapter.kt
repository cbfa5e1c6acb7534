/*
 * Lists help center entries by title in item_help_center rows, using the BaseItemAdapter hooks and
 * keying items by position. Tapping a row opens HelpCenterDetailActivity for the entry at that
 * row's position.
 */
package com.syneno.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.syneno.R
import com.syneno.bean.HelpCenterItem
import com.syneno.ui.activity.HelpCenterDetailActivity

/**
 *  des: 帮助中心
 */
class HelpCenterAdapter(val context: Context) : BaseItemAdapter<HelpCenterItem>() {
    override fun createItemViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return CommonViewHolder.createViewHolder(context, parent, R.layout.item_help_center)
    }

    override fun bindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val helpItem = items2[position]
        (holder as CommonViewHolder).setText(R.id.tvHelpItemTitle, helpItem?.title)
        holder.findView<LinearLayout>(R.id.llHelpItem).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Reads items2 when the click happens, not the helpItem bound above, so it gets
                // whatever entry is at the captured position at that moment.
                HelpCenterDetailActivity.start(context, items2[position])
            }
        })
    }

    /**
     * The key is the position, so it changes whenever entries shift.
     */
    override fun getItemKey(position: Int): Long {
        return position.toLong()
    }
}
