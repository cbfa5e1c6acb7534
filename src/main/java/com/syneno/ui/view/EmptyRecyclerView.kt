/*
 * Switches between this list and an optional empty-state view based on the adapter's item count.
 * setAdapter moves a single observer to the new adapter and runs it at once, so visibility is
 * right before any change is notified. Only whole-data onChanged notifications toggle the views,
 * because the item-range callbacks are not overridden.
 */
package com.syneno.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EmptyRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : RecyclerView(context, attrs, defStyleAttr) {

  private var emptyView: View? = null

  private val adapterObserver: AdapterDataObserver = object : AdapterDataObserver() {

    override fun onChanged() {
      // With no adapter, both visibilities stay as they are.
      adapter?.let { adapter ->
        if (adapter.itemCount == 0) {
          emptyView?.visibility = VISIBLE
          this@EmptyRecyclerView.visibility = GONE
        } else {
          emptyView?.visibility = GONE
          this@EmptyRecyclerView.visibility = VISIBLE
        }
      }
    }
  }

  fun setEmptyView(view: View?) {
    // The view is only stored; its visibility is set on the next onChanged.
    this.emptyView = view
  }

  override fun setAdapter(adapter: Adapter<*>?) {
    // Unregistering from the old adapter first stops it from toggling this view after the switch.
    this.adapter?.unregisterAdapterDataObserver(adapterObserver)
    super.setAdapter(adapter)
    adapter?.registerAdapterDataObserver(adapterObserver)
    adapterObserver.onChanged()
  }

}
