/*
 * Shows the help-center list for the device's primary language and lets the user reveal the rest
 * of it on demand. onCreate finds the views and starts HelpCenterLoader with itemsCallback. The
 * callback splits the result into items, shown at once, and pendingItems, held back, then rebuilds
 * the RecyclerView and stops the loading animation. Tapping "see all" appends pendingItems to
 * items and rebuilds again. Both lists are shared state read by bindRecycler.
 */
package com.syneno.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.syneno.R
import com.syneno.app.Base2Activity
import com.syneno.bean.HelpCenterItem
import com.syneno.function.helpcenter.HelpCenterLoader
import com.syneno.ui.adapter.HelpCenterAdapter

/**
 * 帮助中心入口页，负责展示列表
 */
class HelpCenterActivity : Base2Activity(), View.OnClickListener {

    private var contactButton: AppCompatButton? = null // 反馈入口
    private var seeAllView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var listLayout: LinearLayout? = null
    private var loadingView: LottieAnimationView? = null
    private var backButton: ImageView? = null

    /**
     * The list currently handed to the adapter; it stays null until the loader delivers non-null
     * data.
     */
    private var items: List<HelpCenterItem>? = null
    /**
     * Tail of the loaded data withheld from the first display; null means nothing more to show,
     * which bindRecycler turns into a hidden "see all" link.
     */
    private var pendingItems: List<HelpCenterItem>? = null
    private var adapter: HelpCenterAdapter? = null

    // 先展示返回数量内的条目，其余在点击“查看全部”时追加
    private val itemsCallback = HelpCenterLoader.Callback { packageCount, data ->
        if (data != null) {
            // With packageCount 3 and 5 items, items gets the first 3 and pendingItems the last 2.
            // With packageCount 8, truncated caps at 5, so all 5 are shown and pendingItems stays
            // null. A null or non-positive count shows everything.
            if (packageCount != null && packageCount > 0) {
                val truncated = packageCount.coerceAtMost(data.size)
                items = data.take(truncated)
                if (packageCount < data.size) {
                    pendingItems = data.takeLast(data.size - packageCount)
                }
            } else {
                items = data
            }
        }
        // When data is null, items keeps its earlier value (null on first load), so the list and
        // contact button are hidden.
        if (items != null) {
            showList(true)
        } else {
            showList(false)
        }
        // The recycler is rebound even when items is null, so the adapter and the "see all"
        // visibility always match the current state.
        bindRecycler()
        // Loading is shown in loadItems and hidden only here, once the result has been applied.
        toggleLoading(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_center)
        initViews()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvSeeAll -> {
                // A second tap after the tail was added does nothing.
                if (pendingItems == null) {
                    return
                }
                pendingItems?.let {
                    // Appends to a mutable copy and reassigns it; if items is null the append is
                    // skipped, but pendingItems is still cleared below.
                    items?.toMutableList()?.apply {
                        addAll(it)
                        items = this
                    }
                    pendingItems = null
                }
                // Rebinding with pendingItems now null also hides the "see all" link.
                bindRecycler()
            }

            R.id.btnContact -> {
                FeedbackActivity.start(this)
            }

            R.id.helpCenterBack -> {
                finish()
            }
        }
    }

    private fun initViews() {
        seeAllView = findViewById(R.id.tvSeeAll)
        recyclerView = findViewById(R.id.rvHelpCenter)
        contactButton = findViewById(R.id.btnContact)
        listLayout = findViewById(R.id.llHelpCenterList)
        loadingView = findViewById(R.id.loadingView)
        backButton = findViewById(R.id.helpCenterBack)
        // Tints the back icon with a fixed color resource.
        backButton?.setColorFilter(getResources().getColor(R.color.edit_bottom_btn_color_filter));
        seeAllView?.setOnClickListener(this)
        contactButton?.setOnClickListener(this)
        backButton?.setOnClickListener(this)

        // Loading starts only after every view is found, because the callback writes to them.
        loadItems()
    }

    private fun loadItems() {
        toggleLoading(true)
        // The language code (for example "en") is what is passed to the loader as the package
        // name.
        val packageName = currentLanguage()
        HelpCenterLoader.load(packageName, itemsCallback)
    }

    private fun toggleLoading(show: Boolean) {
        if (show) {
            loadingView?.visibility = View.VISIBLE
            loadingView?.playAnimation()
        } else {
            loadingView?.visibility = View.GONE
            loadingView?.cancelAnimation()
        }
    }

    private fun bindRecycler() {
        // Each bind creates a new layout manager and adapter rather than updating the old one.
        val layoutManager = LinearLayoutManager(this)
        val adapter = HelpCenterAdapter(this)
        adapter.setItems(items)
        this.adapter = adapter
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter
        adapter.notifyDataSetChanged()
        if (pendingItems == null) {
            seeAllView?.visibility = View.GONE
        } else {
            seeAllView?.visibility = View.VISIBLE
        }
    }

    private fun showList(show: Boolean) {
        if (show) {
            listLayout?.visibility = View.VISIBLE
            contactButton?.visibility = View.VISIBLE
        } else {
            listLayout?.visibility = View.GONE
            contactButton?.visibility = View.GONE
        }
    }

    private fun currentLanguage(): String {
        // On API 24 and later, the first entry of the locale list is the primary locale; older
        // versions expose a single locale.
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            resources.configuration.locales[0]
        } else {
            @Suppress("DEPRECATION")
            resources.configuration.locale
        }
        return locale.language
    }

    companion object Launcher {
        /**
         * Starts the list screen with a plain intent and no extras.
         */
        fun start(context: Context) {
            val intent = Intent(context, HelpCenterActivity::class.java)
            context.startActivity(intent)
        }
    }
}
