/*
 * Wraps an inflated row view and caches findViewById results by id, so a recycled row that is
 * bound again does not search the view tree again. The text setters return the holder so calls can
 * be chained. create also stores the holder in the root view's tag.
 */
package com.syneno.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

/**
 * Simple ViewHolder with findViewById cache.
 */
class CachedViewHolder(
    private val context: Context,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    private val views = androidx.collection.SparseArrayCompat<View>()

    @Suppress("UNCHECKED_CAST")
    fun <V : View> findView(id: Int): V? {
        var view = views.get(id)
        // An id that found no view is stored as null, so it is searched again on the next call.
        if (view == null) {
            view = itemView.findViewById(id)
            views.put(id, view)
        }
        // A view of some other type gives null instead of throwing.
        return view as? V
    }

    fun setText(id: Int, text: String): CachedViewHolder {
        findView<TextView>(id)?.text = text
        return this
    }

    fun setTextColor(id: Int, color: Int): CachedViewHolder {
        findView<TextView>(id)?.setTextColor(color)
        return this
    }

    companion object {
        fun create(context: Context, parent: ViewGroup, layoutId: Int): CachedViewHolder {
            val view = LayoutInflater.from(context).inflate(layoutId, parent, false)
            return CachedViewHolder(context, view).also { view.tag = it }
        }
    }
}
