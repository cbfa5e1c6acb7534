/*
 * Wraps an existing card ViewGroup, caching its child views by fixed ids and forwarding text,
 * image, click and visibility changes to them. The Factory builds a holder around a given
 * container, a freshly inflated layout or a child found inside a parent. It also stores the holder
 * as the container's view tag, so code that only has the view can get the holder back. Each setter
 * goes through a nullable reference, so a card missing a child view simply ignores that call.
 */
package com.syneno.ui

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.syneno.R
import com.syneno.ui.view.CircleFillProgressView

class ImageCardHolder {

    private var container: ViewGroup? = null
    private var imageView: ImageView? = null
    private var textView: TextView? = null
    private var newFlagView: ImageView? = null
    private var crownView: ImageView? = null
    private var downloadView: ImageView? = null
    private var circleProgressBar: CircleFillProgressView? = null
    private var circleProgressContainer: ViewGroup? = null
    private var progressText: TextView? = null
    private var maskView: View? = null

    /**
     * This tag belongs to the holder and is separate from the container's view tag, which holds
     * the holder itself.
     */
    private var tag: Any? = null

    fun setTag(tag: Any?) {
        this.tag = tag
    }

    fun getTextView(): TextView? {
        return textView
    }

    fun getContainer(): ViewGroup? {
        return container
    }

    fun getImageView(): ImageView? {
        return imageView
    }


    /**
     * An id of -1 returns null without a search; any other id is searched only inside this card's
     * container.
     */
    fun <T : View> findView(id: Int): T? {
        if (id == -1) {
            return null
        }
        return container?.findViewById<T>(id)
    }

    fun setOnClickListener(listener: View.OnClickListener?) {
        container?.setOnClickListener(listener)
    }

    fun setVisibility(visibility: Int) {
        container?.visibility = visibility
    }

    fun setImageResource(resId: Int) {
        imageView?.setImageResource(resId)
    }

    fun setText(resId: Int) {
        textView?.setText(resId)
    }

    fun setTextColor(color: Int) {
        textView?.setTextColor(color)
    }

    fun setTextSize(textSize: Float) {
        textView?.textSize = textSize
    }

    /**
     * Hiding uses GONE rather than INVISIBLE, so a hidden card also gives up its layout space.
     */
    fun setVisible(visible: Boolean) {
        if (visible) {
            container?.visibility = View.VISIBLE
        } else {
            container?.visibility = View.GONE
        }
    }

    companion object Factory {

        /**
         * A null textResId hides the text view, while a null icon or listener leaves whatever the
         * layout already set in place.
         */
        fun create(activity: Activity?, container: ViewGroup?, textResId: Int? = null, iconResId: Int? = null, listener: View.OnClickListener? = null): ImageCardHolder {
            val holder = ImageCardHolder()
            holder.container = container
            // The holder is stored as the container's view tag so it can be recovered from the
            // view later.
            container?.setTag(holder)
            holder.imageView = container?.findViewById<ImageView>(R.id.image_view)
            holder.textView = container?.findViewById<TextView>(R.id.text_view)
            holder.newFlagView = container?.findViewById<ImageView>(R.id.newflag_view)
            holder.crownView = container?.findViewById<ImageView>(R.id.iv_crown)
            holder.downloadView = container?.findViewById<ImageView>(R.id.download_view)
            holder.circleProgressBar = container?.findViewById(R.id.circle_progress_bar)
            holder.circleProgressContainer = container?.findViewById(R.id.circle_progress_bar_container)
            holder.progressText = container?.findViewById(R.id.tv_progress)
            holder.maskView = container?.findViewById(R.id.mask)
            if (textResId != null) {
                holder.textView?.visibility = View.VISIBLE
                holder.setText(textResId)
            } else {
                holder.textView?.visibility = View.GONE
            }

            if (iconResId != null) {
                holder.setImageResource(iconResId)
            }

            if (listener != null) {
                holder.setOnClickListener(listener)
            }
            return holder
        }

        fun createFromContext(context: Context, resId: Int, textResId: Int?, iconResId: Int?, listener: View.OnClickListener?): ImageCardHolder {
            val inflater = LayoutInflater.from(context)
            // The inflated view has no parent, so the caller must add it; if the layout root is
            // not a ViewGroup the container is null and every setter does nothing.
            val container = inflater.inflate(resId, null) as? ViewGroup
            // A generated id keeps each inflated card distinct from other views.
            container?.id = View.generateViewId()
            return create(null, container, textResId, iconResId, listener)
        }

        fun createFromParent(parent: ViewGroup, resId: Int, textResId: Int?, iconResId: Int?, listener: View.OnClickListener?): ImageCardHolder {
            // resId here is the id of a child view inside parent, not a layout resource; a missing
            // or non-ViewGroup child leaves the holder empty.
            val container = parent.findViewById<View>(resId) as? ViewGroup
            return create(null, container, textResId, iconResId, listener)
        }
    }
}
