/*
 * Hosts one image-editing fragment. onCreate reads a BitmapBean from the launching intent's extras
 * and closes at once when none is present. onStart adds a DynamicImageFragment under a fixed tag
 * and passes that bean to it. onKeyDown offers each key press to that fragment first. The fragment
 * is looked up by tag each time rather than kept in a field, so the add-once check and the key
 * routing both depend on the same TAG constant.
 */
package com.syneno.function.di.ui

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.syneno.R
import com.syneno.app.Base2Activity
import com.syneno.bean.BitmapBean

/**
 * 动态图片编辑容器界面
 */
class DynamicEditActivity : Base2Activity() {
    private var imagePath: String? = null
    private var bitmapBean: BitmapBean? = null
    private var fragmentManager: FragmentManager? = null

    /**
     * The hosted fragment may implement this contract to consume key presses; returning true skips
     * the activity's default key handling.
     */
    interface KeyEventHandler {
        /**
         * 进行按键事件处理
         */
        fun handleKeyDown(keyCode: Int, event: KeyEvent?): Boolean
    }

    /**
     * Returns null until onCreate has stored the fragment manager, or when no fragment has been
     * added under TAG.
     */
    private fun findDynamicFragment(): Fragment? {
        return if (null != fragmentManager) fragmentManager!!.findFragmentByTag(TAG) else null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dynamic_image)
        val intent: Intent = getIntent()
        val extras = intent.extras
        if (null != extras) {
            bitmapBean = extras.getParcelable(EXTRA_CONTENT)
        }
        // Without a bean there is nothing to edit, so the activity closes right away.
        if (null == bitmapBean) {
            finish()
        } else {
            // Type 1 edits vaultPath. Every other type edits path.
            if (null != bitmapBean && 1 == bitmapBean!!.type) {
                imagePath = if (null != bitmapBean) bitmapBean!!.vaultPath else null
            } else {
                imagePath =
                    if (null != bitmapBean) bitmapBean!!.path else null
            }
        }
        fragmentManager = getSupportFragmentManager()
    }

    protected override fun onStart() {
        super.onStart()
        addDynamicFragment()
    }

    /**
     * onStart runs each time the activity returns to the foreground. The tag check stops it from
     * stacking a second fragment, and a fragment restored under TAG after recreation also passes
     * the check.
     */
    private fun addDynamicFragment() {
        if (null == fragmentManager?.findFragmentByTag(TAG)) {
            val fragment = DynamicImageFragment()
            val arguments = Bundle()
            arguments.putParcelable("source_bean", bitmapBean)
            fragment.setArguments(arguments)
            val transaction = fragmentManager?.beginTransaction()
            transaction?.add(R.id.content, fragment, TAG)?.commit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The fragment gets the first chance at every key. Default handling, such as Back finishing
     * the activity, runs only when the fragment does not implement KeyEventHandler or returns
     * false.
     */
    public override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val dynamicFragment: Fragment? = findDynamicFragment()
        if (dynamicFragment is KeyEventHandler) {
            val keyEventHandler: KeyEventHandler = dynamicFragment as KeyEventHandler
            if (keyEventHandler.handleKeyDown(keyCode, event)) {
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        /**
         * Callers must put the Parcelable BitmapBean into the intent extras under this key.
         */
        const val EXTRA_CONTENT: String = "images"
        private const val TAG: String = "dynamic_fragment"
    }
}
