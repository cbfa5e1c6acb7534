/*
 * Drives a four-digit numeric keypad that sets, confirms and verifies a stored passcode.
 * setupViews must run first: it inflates the layout, the bubbles and the keypad listener, then
 * builds the shake animator. Each key press fills a bubble, and the fourth digit triggers
 * handleInput. Depending on the current state, handleInput either moves to the next state, posts
 * an unlock through the handler, or posts the wrong-input shake with vibration. The passcode is
 * saved and read through AppConfigStore, and onUnlocked tells the listener.
 */
package com.syneno.utils

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.android.absbase.AppContext
import com.syneno.R
import com.syneno.app.AppConfigStore
import com.syneno.function.gallery.common.NumberKeyboard
import java.util.ArrayList

class PasswordController(private val handler: Handler, listener: PasswordListener?) {
    companion object {
        /**
         * No password flow in progress.
         */
        private const val STATE_INITIAL = -1
        /**
         * The user enters a new password.
         */
        private const val STATE_SET_PASSWORD = 0
        /**
         * The user must re-type the new password to confirm it.
         */
        private const val STATE_CONFIRM_PASSWORD = 1
        /**
         * The user enters the stored password.
         */
        private const val STATE_DEFAULT_PASSWORD = 2
    }

    /**
     * Inflated without a parent, so it stays detached until it is added to a view hierarchy
     * elsewhere.
     */
    var rootView: View? = null
        private set
    private var centerX = 0f
    private var keyboardView: NumberKeyboard? = null
    private var tipView: TextView? = null
    private var bubbleContainer: LinearLayout? = null
    /**
     * Digits typed so far, never more than bubbleCount; bubble i shows as filled while input has
     * an entry at index i.
     */
    private val input: ArrayList<Int> = ArrayList()
    /**
     * One bubble view per digit slot. inflateViews fills this list, reset empties it, and only
     * inflateViews refills it.
     */
    private val bubbles: ArrayList<View> = ArrayList()

    private val bubbleCount = 4
    private var shakeAnimator: ObjectAnimator? = null
    private val shakeAmplitude = 25f
    private val shakeDuration: Long = 500

    var unlocked = false
        private set

    private var vibrator: Vibrator? = null
    private val resetDelay: Long = 200

    private var state = STATE_INITIAL
    /**
     * Holds the first entry between STATE_SET_PASSWORD and the confirmation; it is cleared once
     * the two entries match.
     */
    private var savedPassword: String? = null

    val listener: PasswordListener? = listener

    interface PasswordListener {
        fun onUnlocked() {}
    }

    // 0: after the stored password is verified, continue with entering a new one
    var resetMode = 1

    /**
     * Order matters: createShakeAnimator targets bubbleContainer, which exists only after
     * inflateViews has run.
     */
    fun setupViews() {
        inflateViews()
        fetchVibrator()
        createShakeAnimator()
    }

    /**
     * Returns to STATE_INITIAL with resetMode back at 1, so handleInput ignores new digits until a
     * start method sets a state.
     */
    fun reset() {
        unlocked = false
        shakeAnimator?.cancel()
        vibrator?.cancel()
        input.clear()
        bubbles.clear()
        resetMode = 1
        state = STATE_INITIAL
    }

    fun updateState(newState: Int) {
        state = newState
    }

    /**
     * Switches the keypad to checking against the stored passcode and turns the AppConfigStore
     * flag off through setWsxzerEnabled(false).
     */
    fun startVerifyMode() {
        tipView?.text = AppContext.getContext().getString(R.string.album_select_secret_vault_password_tip)
        state = STATE_DEFAULT_PASSWORD
        AppConfigStore.setWsxzerEnabled(false)
        unlocked = false
    }

    fun startNewPasswordMode() {
        tipView?.text = AppContext.getContext().getString(R.string.album_select_secret_vault_new_password_tip)
        state = STATE_SET_PASSWORD
    }

    private fun inflateViews() {
        rootView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.secret_vault_password_layout, null)

        bubbleContainer = rootView?.findViewById(R.id.ll_bubbles)
        tipView = rootView?.findViewById(R.id.tv_password_tip)
        keyboardView = rootView?.findViewById(R.id.keyboard_view)
        tipView?.text = AppContext.getContext().getString(R.string.enter_old_pwd)
        // Digits after the fourth are dropped, and the fourth one triggers handleInput at once.
        keyboardView?.setOnNumberClick(object : NumberKeyboard.OnNumberClickListener {
            override fun onNumberClick(value: Int) {
                if (input.size < bubbleCount) {
                    input.add(value)
                    updateBubbleBackgrounds()
                    if (input.size == bubbleCount) {
                        handleInput()
                    }
                }
            }

            override fun onDelete() {
                if (input.size > 0) {
                    input.removeAt(input.size - 1)
                    updateBubbleBackgrounds()
                }
            }

            override fun onPress() {}

            override fun onRelease() {}
        })
        for (i in 0 until bubbleCount) {
            val v = View.inflate(AppContext.getContext(), R.layout.view_password_bubble, null)
            val bubble = v.findViewById<View>(R.id.bubble)
            bubbles.add(bubble)
            bubbleContainer?.addView(v)
        }
    }

    private fun fetchVibrator() {
        vibrator = AppContext.getContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    private fun createShakeAnimator() {
        // Keyframes swing translationX between +25 and -25 around rest points that step from 0 to
        // -5 to -10 and then back to 0, all over 500 ms.
        shakeAnimator = ObjectAnimator.ofFloat(
                bubbleContainer, "translationX",
                centerX, shakeAmplitude,
                centerX, -shakeAmplitude,
                centerX,
                centerX - 5, shakeAmplitude,
                centerX - 5, -shakeAmplitude,
                centerX - 5,
                centerX - 10, shakeAmplitude,
                centerX - 10, -shakeAmplitude,
                centerX - 10,
                centerX
        )
        shakeAnimator?.duration = shakeDuration
        shakeAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                input.clear()
                updateBubbleBackgrounds()
                vibrator?.cancel()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            // The vibration lasts as long as the shake; from API 26, VibrationEffect plays it at
            // amplitude 254.
            override fun onAnimationStart(animation: Animator) {
                if (vibrator?.hasVibrator() == true) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator?.vibrate(VibrationEffect.createOneShot(shakeDuration, 254))
                    } else {
                        vibrator?.vibrate(shakeDuration)
                    }
                }
            }
        })
    }

    /**
     * Repaints every bubble as empty, then marks one as filled per typed digit; for example, three
     * digits fill bubbles 0 to 2.
     */
    private fun updateBubbleBackgrounds() {
        for (bubble in bubbles) {
            bubble.setBackgroundResource(R.drawable.icon_password_space)
        }
        for (i in 0 until input.size) {
            bubbles[i].setBackgroundResource(R.drawable.icon_password_right)
        }
    }

    /**
     * The delay keeps the fourth filled bubble on screen for 200 ms before the input resets and
     * the listener receives onUnlocked.
     */
    private fun scheduleUnlock() {
        handler.postDelayed({
            state = STATE_INITIAL
            input.clear()
            updateBubbleBackgrounds()
            unlocked = true
            listener?.onUnlocked()
        }, resetDelay)
    }

    /**
     * After the same delay, every bubble switches to the wrong icon and the shake starts; the
     * animator's end listener later repaints the bubbles as empty.
     */
    private fun scheduleWrongAnimation() {
        handler.postDelayed({
            for (bubble in bubbles) {
                bubble.setBackgroundResource(R.drawable.icon_password_wrong)
            }
            input.clear()
            shakeAnimator?.start()
        }, resetDelay)
    }

    private fun handleInput() {
        val stringBuilder = StringBuilder()
        for (i in input) {
            stringBuilder.append(i)
        }
        // In any other state, including STATE_INITIAL, the four digits stay in input and nothing
        // else happens.
        if (state == STATE_SET_PASSWORD) {
            savedPassword = stringBuilder.toString()
            tipView?.text = AppContext.getContext().getString(R.string.album_select_secret_vault_comfirm_password_tip)
            input.clear()
            updateBubbleBackgrounds()
            state = STATE_CONFIRM_PASSWORD
        } else if (state == STATE_CONFIRM_PASSWORD) {
            // On a match, the passcode is saved through setStoredText and the unlock is scheduled.
            // On a mismatch, savedPassword is kept, so the next four digits are checked against
            // the same first entry.
            if (stringBuilder.toString() == savedPassword) {
                AppConfigStore.setStoredText(this.savedPassword as String)
                savedPassword = null
                scheduleUnlock()
            } else {
                scheduleWrongAnimation()
            }
        } else if (state == STATE_DEFAULT_PASSWORD) {
            if (stringBuilder.toString() == AppConfigStore.getStoredText()) {
                // resetMode 0 equals STATE_SET_PASSWORD, so a verified old passcode leads on to
                // entering a new one instead of unlocking.
                if (resetMode == STATE_SET_PASSWORD) {
                    input.clear()
                    updateBubbleBackgrounds()
                    tipView?.text = AppContext.getContext().getString(R.string.enter_new_pwd)
                    this.state = STATE_SET_PASSWORD
                } else {
                    scheduleUnlock()
                }
            } else {
                scheduleWrongAnimation()
            }
        }
    }
}
