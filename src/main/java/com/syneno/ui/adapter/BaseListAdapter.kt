/*
 * Supplies a RecyclerView adapter that inflates one fixed layout into a CachedViewHolder for each
 * row and passes that row's item to the subclass's bindItem. The whole list is replaced through
 * setItems, and a null list is treated as empty.
 */
package com.syneno.ui.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * Base RecyclerView adapter backed by a List.
 */
abstract class BaseListAdapter<T>(
    private val mContext: Context,
    private var itemLayoutId: Int,
    list: List<T>?
) : RecyclerView.Adapter<CachedViewHolder>() {

    private var items: List<T> = list ?: ArrayList()

    protected fun getContext(): Context? = mContext

    fun getDataList(): List<T> = items

    open fun setItems(list: List<T>?) {
        items = list ?: ArrayList()
        // The whole list is redrawn, because old and new lists are not compared.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CachedViewHolder {
        return CachedViewHolder.create(mContext, parent, itemLayoutId)
    }

    override fun onBindViewHolder(holder: CachedViewHolder, position: Int) {
        // The position stays below getItemCount, which reads this same list, so the index is in
        // range.
        bindItem(holder, position, items[position])
    }

    abstract fun bindItem(holder: CachedViewHolder, position: Int, item: T)

    override fun getItemCount(): Int = items.size
}
