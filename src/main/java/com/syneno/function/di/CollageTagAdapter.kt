/*
 * Shows a row of tag items, each with an icon, a label and a circle background, and keeps track of
 * one selected position. Binding draws the selected position with its selected icon, the main tone
 * text color and one background, and every other position with its normal icon and colors. A tap
 * hands the item's itemId to the registered listener, then moves the selection and refreshes the
 * old and new rows so that rebinding redraws both.
 */
package com.syneno.function.di

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syneno.R
import com.syneno.ui.adapter.BaseItemAdapter

class CollageTagAdapter(private val context: Context) : BaseItemAdapter<DynamicItem>() {
    /**
     * Starts at 0, so the first item shows the selected look before any tap.
     */
    private var selectedPosition: Int = 0
    private var onItemClickListener: OnItemClickListener? = null

    /**
     * Keys are the positions themselves, so an item's key changes when the list shifts.
     */
    override fun getItemKey(position: Int): Long = position.toLong()


    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.collage_bottom_tag_item_view, parent, false)
        val viewHolder = TagViewHolder(itemView)
        itemView.tag = viewHolder
        return viewHolder
    }

    override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = items[position]
        val title: Int = data.nameResId
        val normalResource: Int = data.normalIconResId
        val pressResource: Int = data.selectedIconResId

        val viewHolder = holder as TagViewHolder
        viewHolder.getTextView().text = context.getResources().getString(title)

        if (position == this.selectedPosition) {
            viewHolder.getImageView().setImageResource(pressResource)
            viewHolder.getTextView()
                .setTextColor(context.getResources().getColor(R.color.main_color_tone))
            viewHolder.getCircleView()
                .setBackground(context.getResources().getDrawable(R.drawable.collage_bottom_tag_item_bg1))
        } else {
            viewHolder.getImageView().setImageResource(normalResource)
            viewHolder.getTextView()
                .setTextColor(context.getResources().getColor(R.color.default_circle_text_color))
            viewHolder.getCircleView()
                .setBackground(context.getResources().getDrawable(R.drawable.collage_bottom_tag_item_bg))
        }
    }

    private inner class TagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        private val imageView: ImageView
        private val newFlagView: ImageView
        private val crownView: ImageView
        private val circleView: TextView
        private val textView: TextView

        init {
            imageView = itemView.findViewById<ImageView>(R.id.image_view)
            circleView = itemView.findViewById<TextView>(R.id.tv_circle) // Initialize circle view
            textView = itemView.findViewById<TextView>(R.id.text_view)
            crownView = itemView.findViewById<ImageView>(R.id.iv_crown)
            newFlagView = itemView.findViewById<ImageView>(R.id.newflag_view)
            itemView.setOnClickListener(this)
        }

        fun getImageView(): ImageView {
            return imageView
        }

        fun getCircleView(): TextView {
            return circleView
        }

        fun getTextView(): TextView {
            return textView
        }

        override fun onClick(view: View) {
            // Without a registered listener a tap does nothing, not even change the selection; the
            // NO_POSITION check skips taps on a row whose adapter position cannot be resolved.
            if (onItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                // Notify the listener with the id of the clicked item
                onItemClickListener!!.onItemClick(items[adapterPosition].itemId)
                // The selection moves only after the listener has been called.
                setSelectedPosition(adapterPosition)
            }
        }
    }


    private fun setSelectedPosition(position: Int) {
        val previousSelectedPosition: Int = this.selectedPosition
        this.selectedPosition = position
        // Rebinding both the old and the new row leaves exactly one row with the selected look;
        // tapping the row that is already selected refreshes that row twice.
        notifyItemChanged(previousSelectedPosition)
        notifyItemChanged(this.selectedPosition)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    interface OnItemClickListener {
        /**
         * Receives the tapped item's itemId, as passed from onClick, not its adapter position.
         */
        fun onItemClick(position: Int)
    }
}
