/*
 * Shows the answer for one HelpCenterItem that start passes in under "extra_item", and collects
 * whether it solved the user's problem. bindItem fills the title and details, and shows the solved
 * and unsolved controls only when the item's isShowSolve is set. "Solved" logs an event and then
 * either shows a toast or opens a rating prompt, depending on whether InstallChecker reports this
 * app's package name as installed. "Unsolved" reveals the contact button, restyles itself and logs
 * an event.
 */
package com.syneno.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.sdk.core.rate.InstallChecker
import com.analytics.Analytics
import com.syneno.R
import com.syneno.app.Base2Activity
import com.syneno.bean.HelpCenterItem
import com.syneno.ui.RateHelper
import com.android.absbase.utils.ToastUtils

/**
 * 帮助中心详情页，展示问题解答与解决反馈
 */
class HelpCenterDetailActivity : Base2Activity(), View.OnClickListener {

    private var titleView: TextView? = null
    private var solveTitleView: TextView? = null
    private var detailView: TextView? = null
    private var solvedView: TextView? = null
    private var unsolvedView: TextView? = null
    private var dividerView: View? = null
    private var contactButton: AppCompatButton? = null
    private var backButton: ImageView? = null
    /**
     * Holds the item read from the intent in bindItem.
     */
    private var item: HelpCenterItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_center_detail)
        initViews()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnContact -> {
                FeedbackActivity.start(this)
            }
            R.id.tvSolved -> {
                // Logs under the "help_center" category, with the labels spread as varargs.
                Analytics.EventTracker.track("help_center", *arrayOf("detail", "solved"))
                // packageName here is this activity's own package name.
                val installed = InstallChecker.checker.isInstalled(packageName)
                if (installed) {
                    ToastUtils.show(R.string.solved_toast)
                } else {
                    // Builds a rating prompt with force-show enabled and shows it over this
                    // activity.
                    val builder = RateHelper.RateBuilder()
                    builder.withForceShow(true)
                    builder.show(this)
                }
            }
            R.id.tvUnsolved -> {
                // Shows the feedback entry and marks the unsolved option with the main-color
                // border and text.
                contactButton?.visibility = View.VISIBLE
                unsolvedView?.background = ContextCompat.getDrawable(this, R.drawable.main_color_border)
                unsolvedView?.setTextColor(ContextCompat.getColor(this, R.color.main_color_tone))
                Analytics.EventTracker.track("help_center", *arrayOf("detail", "unsolve"))
            }
            R.id.helpCenterBack -> {
                finish()
            }
        }
    }

    private fun initViews() {
        titleView = findViewById(R.id.helpCenterTitle)
        backButton = findViewById(R.id.helpCenterBack)
        backButton?.setColorFilter(getResources().getColor(R.color.edit_bottom_btn_color_filter));
        solveTitleView = findViewById(R.id.tvSolveTitle)
        detailView = findViewById(R.id.tvDetail)
        solvedView = findViewById(R.id.tvSolved)
        unsolvedView = findViewById(R.id.tvUnsolved)
        dividerView = findViewById(R.id.lineDetail)
        contactButton = findViewById(R.id.btnContact)
        contactButton?.setOnClickListener(this)
        unsolvedView?.setOnClickListener(this)
        solvedView?.setOnClickListener(this)
        backButton?.setOnClickListener(this)
        bindItem()
    }

    private fun bindItem() {
        // The key must match the one used in start; the result is cast directly to HelpCenterItem.
        val extra = intent?.getSerializableExtra("extra_item") as HelpCenterItem
        item = extra
        titleView?.text = extra.title
        solveTitleView?.text = extra.title
        detailView?.text = extra.details
        // When isShowSolve is false, the divider and feedback controls keep the visibility the
        // layout gives them.
        if (extra.isShowSolve) {
            dividerView?.visibility = View.VISIBLE
            solveTitleView?.visibility = View.VISIBLE
            solvedView?.visibility = View.VISIBLE
            unsolvedView?.visibility = View.VISIBLE
        }
    }

    companion object Launcher {
        /**
         * Puts the item under "extra_item", which requires it to be passable as a Serializable
         * extra.
         */
        fun start(context: Context, item: HelpCenterItem) {
            val intent = Intent(context, HelpCenterDetailActivity::class.java)
            intent.putExtra("extra_item", item)
            context.startActivity(intent)
        }
    }
}
