/*
 * Shows one of three panels (default, download, progress) inside this RelativeLayout, and
 * updateState makes one of them visible while hiding the other two. Each constructor finds the
 * panels after the layout has been inflated into this view, sets the progress bar's maximum to 100
 * and sends clicks from all three panels to onClick. Only a click on the default panel is passed
 * outward, through mDefaultClickListener. Clicks on the download and progress panels are taken
 * here and nothing further happens.
 */
package com.syneno.function.edit.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.syneno.R

class FilterCoverView : RelativeLayout, View.OnClickListener {
    /**
     * Property initializers run before any constructor body, so the inflated panels already exist
     * when the constructors call findViewById. Passing this as the parent attaches the layout's
     * children to this view.
     */
    private var rootView: View? = View.inflate(context, R.layout.filter_cover_layout, this)
    private var defaultLayout: RelativeLayout? = null
    private var downloadLayout: RelativeLayout? = null
    private var progressLayout: RelativeLayout? = null
    private var progressBar: ProgressBar? = null
    var mDefaultClickListener: OnDefaultClickListener? = null
    /**
     * These are the three codes updateState accepts. Any other value leaves every panel's
     * visibility unchanged.
     */
    private val stateDefault = 0
    private val stateDownload = 1
    private val stateProgress = 2

    var mode: Int = stateDefault
    var start: Int = 10
    var second: Int = 30


    /**
     * All three constructors repeat the same lookup and wiring, so a change to how the panels are
     * set up must be made in each of them.
     */
    constructor(context: Context) : super(context) {
        defaultLayout = rootView?.findViewById<RelativeLayout>(R.id.rl_filter_select_default)
        downloadLayout = rootView?.findViewById<RelativeLayout>(R.id.rl_filter_select_download)
        progressLayout = rootView?.findViewById<RelativeLayout>(R.id.rl_filter_select_progress_bar)
        progressBar = rootView?.findViewById<ProgressBar>(R.id.filter_select_progress_bar)
        // With a maximum of 100, a progress value of 50 fills half the bar.
        progressBar?.max = 100
        defaultLayout?.setOnClickListener(this)
        downloadLayout?.setOnClickListener(this)
        progressLayout?.setOnClickListener(this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        defaultLayout = rootView?.findViewById<RelativeLayout>(R.id.rl_filter_select_default)
        downloadLayout = rootView?.findViewById<RelativeLayout>(R.id.rl_filter_select_download)
        progressLayout = rootView?.findViewById<RelativeLayout>(R.id.rl_filter_select_progress_bar)
        progressBar = rootView?.findViewById<ProgressBar>(R.id.filter_select_progress_bar)
        progressBar?.max = 100
        defaultLayout?.setOnClickListener(this)
        downloadLayout?.setOnClickListener(this)
        progressLayout?.setOnClickListener(this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        defaultLayout = rootView?.findViewById<RelativeLayout>(R.id.rl_filter_select_default)
        downloadLayout = rootView?.findViewById<RelativeLayout>(R.id.rl_filter_select_download)
        progressLayout = rootView?.findViewById<RelativeLayout>(R.id.rl_filter_select_progress_bar)
        progressBar = rootView?.findViewById<ProgressBar>(R.id.filter_select_progress_bar)
        progressBar?.max = 100
        defaultLayout?.setOnClickListener(this)
        downloadLayout?.setOnClickListener(this)
        progressLayout?.setOnClickListener(this)
    }

    /**
     * The framework calls this only after inflating the view from XML. A view built in code skips
     * it, and each panel keeps the visibility given in the layout file until updateState runs.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        updateState(stateDefault)
    }

    /**
     * 更新 View 的状态
     * @param state 更新 View 的状态
     */
    private fun updateState(state: Int) {
        if (state == stateDefault) {
            defaultLayout?.visibility = VISIBLE
            downloadLayout?.visibility = GONE
            progressLayout?.visibility = GONE
        } else if (state == stateDownload) {
            defaultLayout?.visibility = GONE
            downloadLayout?.visibility = VISIBLE
            progressLayout?.visibility = GONE
        } else if (state == stateProgress) {
            defaultLayout?.visibility = GONE
            downloadLayout?.visibility = GONE
            progressLayout?.visibility = VISIBLE
        }
    }

    /**
     * The listener stays null until a caller assigns it, and while it is null a tap on the default
     * panel does nothing.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.rl_filter_select_default) {
            mDefaultClickListener?.onDefaultClick()
        }

    }

    interface OnDefaultClickListener {
        fun onDefaultClick()
    }
}
