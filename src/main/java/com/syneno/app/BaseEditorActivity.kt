/*
 * Gives gallery-style pages a Fragment base whose hooks do nothing or return false, null or 0, so
 * a subclass overrides only the callbacks it needs. The shared state is the listener and adapter
 * fields, a loading flag changed through setLoading, and a public selected flag.
 */
package com.syneno.app

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment
import com.syneno.bean.ThumbnailBean
import com.syneno.function.gallery.ui.GalleryPageListener
import com.syneno.function.gallery.ui.GallerySelectionListener
import com.syneno.function.gallery.ui.adapter.ListGridAdapter

/**
 * Base page (a Fragment) with no-op hooks that subclasses override as needed.
 */
open class BaseEditorActivity : Fragment() {

    /**
     * JvmField exposes these as plain fields to Java subclasses; nothing in this class assigns the
     * two listeners.
     */
    @JvmField
    protected var gallery: GalleryPageListener? = null

    @JvmField
    protected var adapter: GallerySelectionListener? = null

    @JvmField
    protected var loading: Boolean = false

    @JvmField
    var selected: Boolean = false

    /**
     * Defaults are a null adapter and an item count of 0; screens that show a grid override both.
     */
    open fun getAdapter(): ListGridAdapter? {
        return null
    }

    open fun getItemCount(): Int {
        return 0
    }

    // ---- Callbacks -----------------------------------------------------------

    open fun onDataLoaded() {}
    open fun onPostLoad() {}
    open fun onPreLoad() {}
    open fun onViewSelected(v: View) {}
    /**
     * Returns false so the long click is not consumed; handleKey likewise reports every key as
     * unhandled.
     */
    open fun onViewLongClick(v: View): Boolean = false
    open fun onPrimaryClick(v: View) {}
    open fun onSecondaryClick(v: View) {}
    open fun handleKey(keyCode: Int, event: KeyEvent): Boolean { return false }
    open fun reload() {}
    open fun onThumbnailSelected(bean: ThumbnailBean, position: Int) {}

    /**
     * Does not call super, so results delivered to this fragment are dropped unless a subclass
     * handles them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) { }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Only stores the flag; subclasses override this to react when loading starts or stops.
     */
    public open fun setLoading(loading: Boolean) {
        this.loading = loading
    }
}
