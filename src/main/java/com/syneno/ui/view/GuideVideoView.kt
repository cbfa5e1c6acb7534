/*
 * Inflates a guide layout into itself and lists tutorial items vertically, showing a no-data
 * layout when the list is empty. The adapter is built over videoList, which reloadData refills
 * from TutorialManager.tutorials, so every other member depends on onFinishInflate having run
 * first. When scrolling settles, the adapter is told to play the first visible item and the one
 * after it. The remaining methods hand stopping and releasing to the adapter.
 */
package com.syneno.ui.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.absbase.ui.widget.RippleImageView
import com.android.absbase.utils.ScreenUtils
import com.syneno.R
import com.syneno.bean.TutorialLocalDataBean
import com.syneno.function.tutorial.TutorialManager
import com.syneno.ui.adapter.TutorialAdapter

class GuideVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle), View.OnClickListener {

    private lateinit var closeButton: RippleImageView
    private lateinit var recyclerView: EmptyRecyclerView
    private lateinit var noDataLayout: ViewGroup

    private lateinit var guideAdapter: TutorialAdapter
    private var layoutManager: LinearLayoutManager? = null

    /**
     * Shared with the adapter from construction; reloadData changes it in place rather than
     * replacing it.
     */
    private val videoList: MutableList<TutorialLocalDataBean> = mutableListOf()

    override fun onFinishInflate() {
        super.onFinishInflate()
        LayoutInflater.from(context).inflate(R.layout.activity_guide, this)
        closeButton = findViewById(R.id.close)
        recyclerView = findViewById(R.id.recycler_video_view)
        noDataLayout = findViewById(R.id.no_data_layout)
        layoutManager = LinearLayoutManager(context)
        recyclerView.setEmptyView(noDataLayout)
        recyclerView.setLayoutManager(layoutManager)
        layoutManager?.orientation = LinearLayoutManager.VERTICAL
        recyclerView.addItemDecoration(SpaceItemDecoration(ScreenUtils.dp2px(10f)))
        guideAdapter = TutorialAdapter(context,
                R.layout.pe_guide_video_item, videoList)
        recyclerView.setAdapter(guideAdapter)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(mRecyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(mRecyclerView, dx, dy)
            }

            override fun onScrollStateChanged(mRecyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(mRecyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // A null manager falls back to 0. For example, with 5 items and item 2 first
                    // visible, items 2 and 3 are played; with item 4 first visible, only item 4 is
                    // played.
                    val p = (layoutManager?.findFirstVisibleItemPosition() ?: 0)
                    guideAdapter.playAt(p)
                    if (p < videoList.size - 1) {
                        guideAdapter.playAt(p + 1)
                    }
                }
            }

        })

        reloadData()
    }

    class SpaceItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Adds spacing below every item, including the last, and += keeps any offset already
            // set.
            outRect.bottom += spacing
        }
    }

    fun reloadData() {
        videoList.clear()
        // A null tutorials value gives an empty list, which leaves the empty view showing.
        for ((i, data) in (TutorialManager.tutorials?: emptyList()).withIndex()) {
            if (i < videoList.size) {
                videoList[i] = data
            } else {
                videoList.add(data)
            }
        }
        guideAdapter.setItems(videoList)
        // Caches as many off-screen item views as there are items, so rows scrolled away keep
        // their views instead of being rebound.
        recyclerView.setItemViewCacheSize(videoList.size)
    }

    override fun onClick(view: View?) {
    }

    fun setCancelClickListener(listener: OnClickListener) {
        // Must be called after inflation, since closeButton is lateinit.
        closeButton.setOnClickListener(listener)
    }

    fun clearAdapter() {
        guideAdapter.release()
    }

    fun reloadAndScroll() {
        reloadData()
        val p = (layoutManager?.findFirstVisibleItemPosition() ?: 0)
        // Unlike the scroll handler, this plays only the first visible item, not the one after it.
        guideAdapter.playAt(p)
    }

    fun refreshAdapter() {
        guideAdapter.stopAll()
    }

}
