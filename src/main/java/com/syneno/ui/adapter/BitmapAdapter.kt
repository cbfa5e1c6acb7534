/*
 * Shows images from BitmapBean uris through the BaseItemAdapter hooks, keyed by position. Each row
 * has a delete control that removes that row's bean from items2 and redraws the list.
 */
package com.syneno.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.syneno.R
import com.syneno.bean.BitmapBean
import com.syneno.glide.GlideImageLoader

class BitmapAdapter(private val mContext: Context,
                    private val mLayoutResId: Int) : BaseItemAdapter<BitmapBean>() {
    override fun createItemViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return CommonViewHolder.createViewHolder(mContext, parent, mLayoutResId)
    }

    override fun bindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val holderObj = holder as CommonViewHolder
        val fileBean = items2[position]
        // The path is the string form of the bean's uri. It is null when the bean or the uri is
        // null.
        val path = fileBean?.uri?.toString()
        GlideImageLoader.load(path, holderObj.findView(R.id.iv_image))
        holderObj.findView<ImageView>(R.id.iv_delete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Removes the bean at the position captured when this row was bound. Then it
                // refreshes every row, so the rows after it rebind at their shifted positions.
                items2.removeAt(position)
                notifyDataSetChanged()
            }
        })
    }

    /**
     * The key is the position itself, so a key moves to another bean whenever a removal shifts the
     * rows.
     */
    override fun getItemKey(position: Int): Long {
        return position.toLong()
    }
}
