/*
 * Collects user feedback: the user picks types from a label list, some of which open an animated
 * panel of sub-labels. The user also writes a description and attaches up to three gallery images,
 * then sends it all as a MailBean. typeItems is the shared state: the label listeners write each
 * item's isSelected flag into it, and submit sends the whole list. The submit button is enabled
 * only when a type is selected and the description has text. The panel show and hide animations
 * are rebuilt on every toggle, and they are started through a main-looper handler so that only the
 * latest request runs.
 */
package com.syneno.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.absbase.utils.DimenUtils
import com.android.absbase.utils.ScreenUtils
import com.android.absbase.utils.ToastUtils
import com.syneno.R
import com.syneno.bean.BitmapBean
import com.syneno.function.gallery.ui.GalleryActivity
import com.syneno.function.util.BitmapLoader
import com.syneno.ui.adapter.BitmapAdapter
import com.syneno.ui.view.LabelsView
import com.syneno.utils.Feedback
import com.syneno.utils.LabelBean
import com.syneno.utils.MailBean

class FeedbackActivity : AppCompatActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, FeedbackActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private var annexButton: ImageView? = null
    private var feedbackLayout: LinearLayout? = null
    private var descEditText: EditText? = null
    private var subLabels: LabelsView? = null
    private var submitButton: TextView? = null
    private var backButton: ImageView? = null
    private var centerLayout: LinearLayout? = null
    private var annexRecycler: RecyclerView? = null
    private var annexAdapter: BitmapAdapter? = null
    private var typeLabels: LabelsView? = null
    private val feedbackTypes = DimenUtils.getStringArray(R.array.feedback_type)
    private val typeItems = ArrayList<LabelBean>()
    private val annexBitmaps = ArrayList<BitmapBean>()
    /**
     * The position of the type whose sub-panel is open, or -1 when no panel is open.
     */
    private var selectedTypeIndex = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        initTypes()
        initViews()
    }

    /**
     * Only the two types that match the ads and purchase main strings get child labels, loaded
     * from their own arrays. Every other type gets null subs, which means clicking it never opens
     * the panel.
     */
    private fun initTypes() {
        feedbackTypes.forEach { type ->
            if (type.contentEquals(DimenUtils.getString(R.string.feedback_type_ads_main))) {
                val subItem = ArrayList<LabelBean>()
                val subs = DimenUtils.getStringArray(R.array.feedback_type_ads)
                subs.forEach {
                    subItem.add(LabelBean(it, null, false))
                }
                typeItems.add(LabelBean(type, subItem, false))
            } else if (type.contentEquals(DimenUtils.getString(R.string.feedback_type_purchase_main))) {
                val subItem = ArrayList<LabelBean>()
                DimenUtils.getStringArray(R.array.feedback_type_purchase).forEach {
                    subItem.add(LabelBean(it, null, false))
                }
                typeItems.add(LabelBean(type, subItem, false))
            } else {
                typeItems.add(LabelBean(type, null, false))
            }
        }

    }

    private fun initViews() {
        backButton = findViewById(R.id.top_back)
        backButton?.setColorFilter(resources.getColor(R.color.edit_bottom_btn_color_filter))
        typeLabels = findViewById(R.id.lv_feedback_type)
        subLabels = findViewById(R.id.lv_feedback_type_sub)
        feedbackLayout = findViewById(R.id.ll_feedback)
        centerLayout = findViewById(R.id.ll_center)
        descEditText = findViewById(R.id.et_feedback_desc)
        annexRecycler = findViewById(R.id.rv_feedback_annex)
        annexButton = findViewById(R.id.iv_feedback_annex)
        submitButton = findViewById(R.id.bt_submit)

        typeLabels?.apply {
            setLabels<LabelBean>(typeItems, LabelTextProvider.instance)
            // A type with no subs closes any open panel. Otherwise the panel opens, or moves to
            // this type, when the stored flag says the type is selected or a different type was
            // open. Clicking the open type again with its flag cleared clears the sub-selection
            // and closes the panel.
            setOnLabelClickListener { label, _, position ->
                val sub = subLabels ?: return@setOnLabelClickListener
                val subLabelsList = typeItems[position].subs

                if (subLabelsList == null) {
                    if (selectedTypeIndex != -1) {
                        hideSubPanel()
                    }
                    selectedTypeIndex = -1
                    return@setOnLabelClickListener
                }

                if (typeItems[position].isSelected || position != selectedTypeIndex) {
                    selectedTypeIndex = position

                    // Forces the clicked type label into the selected state while its panel is
                    // open.
                    typeLabels?.setLabelSelected(label, true)

                    sub.apply {
                        setLabels<LabelBean>(subLabelsList, LabelTextProvider.instance)
                        subLabelsList.forEachIndexed { index, labelBean ->
                            if (labelBean.isSelected) {
                                // Restores sub-selections saved in the LabelBeans. This relies on
                                // the child view order matching the subs list order.
                                sub.setLabelSelected(sub.getChildAt(index) as TextView, true)
                            }
                        }
                    }

                    showSubPanel()
                } else {
                    sub.clearSelection()
                    selectedTypeIndex = -1
                    hideSubPanel()
                }

            }
            setOnLabelSelectChangeListener { _, _, isSelect, position ->
                typeItems[position].isSelected = isSelect
            }
            // size is the number of selected type labels. At least one selection unlocks and
            // focuses the description, and zero disables it.
            setOnLabelSelectSizeChangeListener { size, _ ->
                feedbackLayout?.apply {
                    isFocusable = size == 0
                    isFocusableInTouchMode = size != 0

                    if (size > 0) {
                        isFocusable = true
                        isFocusableInTouchMode = false
                        descEditText?.isEnabled = true
                        requestFocus()
                    } else {
                        isFocusable = false
                        isFocusableInTouchMode = true
                        descEditText?.isEnabled = false
                        clearFocus()
                    }
                }

                // Example: size 2 with an empty description gives false. A null text counts as
                // filled.
                var enableBtn = size != 0
                if (enableBtn) {
                    val text = descEditText?.text
                    enableBtn = text == null || text.isNotEmpty()
                }

                submitButton?.isEnabled = enableBtn
            }

        }

        subLabels?.apply {
            // pivotY 0 makes the scaleY animations grow and shrink from the panel's top edge.
            pivotX = width.toFloat() / 2
            pivotY = 0f

            // A tap while the panel is still closing, after selectedTypeIndex was reset to -1, is
            // ignored.
            setOnLabelSelectChangeListener { _, _, isSelect, position ->
                typeItems.getOrNull(selectedTypeIndex)?.subs?.get(position)?.isSelected = isSelect
            }
        }

        descEditText?.run {
            isEnabled = false
            addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // The button is enabled only for non-empty text and a non-empty list from
                    // getLabels. If typeLabels is null, the method returns and the button keeps
                    // its current state.
                    val enableBtn = if (!s.isNullOrEmpty()) {
                        val labels = typeLabels?.getLabels<LabelBean>() ?: return
                        labels.isNotEmpty()
                    } else {
                        false
                    }
                    submitButton?.isEnabled = enableBtn
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun afterTextChanged(s: Editable?) {

                }

            })
        }

        backButton?.setOnClickListener { finish() }

        annexButton?.setOnClickListener {
            // Caps the attachments at three images.
            if (annexBitmaps.size >= 3) {
                ToastUtils.show(DimenUtils.getString(R.string.feedback_annex_max))
                return@setOnClickListener
            }

            // Request code 0 is the code onActivityResult matches for the picked image.
            GalleryActivity.startGetContent(this, 0)
        }

        annexRecycler?.run {
            val context = this@FeedbackActivity
            val manage = LinearLayoutManager(context)
            manage.orientation = RecyclerView.HORIZONTAL
            layoutManager = manage
            annexAdapter = BitmapAdapter(context, R.layout.item_album_selected)
            annexAdapter?.setItems(annexBitmaps)
            val spacing = ScreenUtils.dpToPx(20f)
            adapter = annexAdapter

            addItemDecoration(SpacingDecoration(spacing, this@FeedbackActivity))

            // Sends every type item with its selection flags, not just the selected ones, together
            // with the description and the loaded images.
            submitButton?.setOnClickListener {
                val desc = descEditText?.text.toString()
                Feedback.sendFeedback(this@FeedbackActivity, MailBean(typeItems, desc, annexBitmaps))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with another request code, a failed result or no data URI leave the list
        // untouched.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            val uri = data?.data ?: return
            annexBitmaps.add(BitmapLoader.load(this, uri))
            annexAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Adds spacing before every image except the first, and after the last one only. Example: with
     * 3 images, item 0 gets right 0, item 1 gets left spacing, and item 2 gets left and right
     * spacing. The last index comes from annexBitmaps, so it must stay in step with the adapter's
     * items.
     */
    class SpacingDecoration(private val spacing: Int, private val activity: FeedbackActivity)
        : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View,
                                    parent: RecyclerView, state: RecyclerView.State) {

            val adapterPosition = parent.getChildAdapterPosition(view)
            if (adapterPosition != 0) {
                outRect.left = spacing
            }

            if (adapterPosition == activity.annexBitmaps.size - 1) {
                outRect.right = spacing
            }
        }

    }

    /**
     * Shows each label's labelText. A null data item throws.
     */
    class LabelTextProvider : LabelsView.LabelFormatter<LabelBean> {

        companion object {
            val instance = LabelTextProvider()
        }

        override fun getLabelText(label: TextView?, position: Int, data: LabelBean?): String {
            return data!!.labelText
        }

    }

    /**
     * Both are replaced by a new AnimatorSet on each toggle. They are cancelled first so a show
     * and a hide never run over each other.
     */
    var showAnimator = AnimatorSet()
    var hideAnimator = AnimatorSet()

    /**
     * Scales the panel from 0 to 1 while sliding centerLayout down from minus the panel's measured
     * height to 0, both over 300 ms. Example: with a height of 120 px, centerLayout starts 120 px
     * higher. The panel becomes visible only when the animation starts.
     */
    private fun showSubPanel() {
        // Drops a start message that has not run yet, so a quick show then hide starts only the
        // later one.
        animationHandler.removeCallbacksAndMessages(null)
        hideAnimator.cancel()
        showAnimator.cancel()
        showAnimator = AnimatorSet()
        var anim1: Animator = ObjectAnimator.ofFloat(subLabels, "scaleY", 0f, 1f)
        anim1.duration = 300
        var anim2: Animator = ObjectAnimator.ofFloat(centerLayout, "translationY", -(subLabels?.measuredHeight
                ?: 0).toFloat(), 0f)
        anim2.duration = 300
        showAnimator.playTogether(anim1, anim2)
        showAnimator.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                subLabels?.visibility = View.VISIBLE
            }
        })

        // Message 1 defers the start to a later main-loop pass instead of starting it inside the
        // click callback.
        animationHandler.sendEmptyMessage(1)
    }

    /**
     * The reverse of showSubPanel: it shrinks the panel and slides centerLayout up by the panel
     * height, then hides the panel with GONE.
     */
    private fun hideSubPanel() {
        animationHandler.removeCallbacksAndMessages(null)
        hideAnimator.cancel()
        showAnimator.cancel()
        hideAnimator = AnimatorSet()
        var anim1: Animator = ObjectAnimator.ofFloat(subLabels, "scaleY", 1f, 0f)
        anim1.duration = 300
        var anim2: Animator = ObjectAnimator.ofFloat(centerLayout, "translationY", 0f, -(subLabels?.measuredHeight
                ?: 0).toFloat())
        anim2.duration = 300

        hideAnimator.playTogether(anim1, anim2)

        // Captured in onAnimationStart, before any translation is applied, so onAnimationEnd can
        // restore them.
        var x = 0f
        var y = 0f

        hideAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                x = centerLayout?.x ?: 0f
                y = centerLayout?.y ?: 0f
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                subLabels?.visibility = View.GONE
                // Put the center layout back where it was before the collapse
                centerLayout?.x = x
                centerLayout?.y = y
            }

        })

        animationHandler.sendEmptyMessage(2)
    }

    /**
     * Message 1 starts the current show set and message 2 the current hide set; any other value
     * does nothing. Because the set is read when the message runs, the newest AnimatorSet is the
     * one that starts.
     */
    private val animationHandler = object : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    showAnimator.start()
                }
                2 -> {
                    hideAnimator.start()
                }
            }
        }
    }
}
