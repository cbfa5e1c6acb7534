/*
 * Runs a looping guide animation. A point image fades in and moves from a translation of half the
 * screen size to 60 by 20 dp, then pulses. It then slides toward 80 dp from the right edge while
 * the description fades out. The secret vault label fades in, the texts swap back, and the
 * entrance starts again. Each stage's end listener starts the next one unless cancelled is set, so
 * cancelAnimations breaks the chain. Detaching a running loop stops it and marks it for restart on
 * the next attach.
 */
package com.syneno.ui.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.android.absbase.utils.ScreenUtils
import com.syneno.R

class SecretVaultGuideView : RelativeLayout {

  private var guideDescView: TextView? = null
  private var pointImage: ImageView? = null
  private var secretVaultView: TextView? = null
  private var titleView: TextView? = null

  /**
   * Translation values in pixels for pointImage, fixed at construction from the screen size. The
   * animators copy them as plain start and end values.
   */
  private val startX: Float
  private val startY: Float
  private val midX: Float
  private val midY: Float
  private val endX: Float
  private val endY: Float

  private var entranceSet: AnimatorSet? = null
  private var pulseSet: AnimatorSet? = null
  private var exitSet: AnimatorSet? = null
  private var blinkSet: AnimatorSet? = null

  private var entranceXAnimator: ObjectAnimator? = null
  private var entranceYAnimator: ObjectAnimator? = null
  private var pointFadeAnimator: ObjectAnimator? = null
  private var pulseXAnimator: ObjectAnimator? = null
  private var pulseYAnimator: ObjectAnimator? = null
  private var exitXAnimator: ObjectAnimator? = null
  private var exitYAnimator: ObjectAnimator? = null
  private var blinkXAnimator: ObjectAnimator? = null
  private var blinkYAnimator: ObjectAnimator? = null
  private var secretVaultFadeAnimator: ObjectAnimator? = null
  private var descFadeAnimator: ObjectAnimator? = null

  /**
   * Set by cancelAnimations and cleared only by startEntrance.
   */
  private var cancelled = false
  /**
   * Set only when a detach stops a running loop, so a loop stopped by cancelAnimations stays
   * stopped after reattach.
   */
  private var restartOnAttach = false

  /**
   * Positions must be set before the create methods that read them. The loop starts right away,
   * even before the view is attached.
   */
  constructor(context: Context) : super(context) {
    startX = (ScreenUtils.getScreenWidth(context)/2).toFloat()
    startY = (ScreenUtils.getScreenHeight(context)/2).toFloat()
    midX = ScreenUtils.dpToPx(60F).toFloat()
    midY = ScreenUtils.dpToPx(20F).toFloat()
    endX = (ScreenUtils.getScreenWidth(context)- ScreenUtils.dpToPx(80F)).toFloat()
    endY = ScreenUtils.dpToPx(80F).toFloat()
    bindViews()
    createEntranceAnimation()
    createPulseAnimation()
    createExitAnimation()
    createBlinkAnimation()
    startEntrance()
  }

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    startX = (ScreenUtils.getScreenWidth(context)/2).toFloat()
    startY = (ScreenUtils.getScreenHeight(context)/2).toFloat()
    midX = ScreenUtils.dpToPx(60F).toFloat()
    midY = ScreenUtils.dpToPx(20F).toFloat()
    endX = (ScreenUtils.getScreenWidth(context)- ScreenUtils.dpToPx(80F)).toFloat()
    endY = ScreenUtils.dpToPx(80F).toFloat()
    bindViews()
    createEntranceAnimation()
    createPulseAnimation()
    createExitAnimation()
    createBlinkAnimation()
    startEntrance()
  }

  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    startX = (ScreenUtils.getScreenWidth(context)/2).toFloat()
    startY = (ScreenUtils.getScreenHeight(context)/2).toFloat()
    midX = ScreenUtils.dpToPx(60F).toFloat()
    midY = ScreenUtils.dpToPx(20F).toFloat()
    endX = (ScreenUtils.getScreenWidth(context)- ScreenUtils.dpToPx(80F)).toFloat()
    endY = ScreenUtils.dpToPx(80F).toFloat()
    bindViews()
    createEntranceAnimation()
    createPulseAnimation()
    createExitAnimation()
    createBlinkAnimation()
    startEntrance()
  }

  private fun bindViews() {

    // With attachToRoot true, the layout is added to this view and this view is returned, so the
    // lookups search the inflated children.
    val rootView = LayoutInflater.from(context).inflate(R.layout.guide_secret_vault, this, true)

    titleView = rootView.findViewById(R.id.title) as TextView?
    guideDescView = rootView.findViewById(R.id.guide_desc) as TextView?
    secretVaultView = rootView.findViewById(R.id.secret_vault) as TextView?
    pointImage = rootView.findViewById(R.id.iv_point) as ImageView?

  }

  private fun createEntranceAnimation() {
    // fade in animation of point image
    pointFadeAnimator = ObjectAnimator.ofFloat(pointImage, "alpha", 0.0F, 1.0F)?.apply { duration = 300 }

    // translation from the start position to the middle position
    entranceXAnimator = ObjectAnimator.ofFloat(pointImage, "translationX", startX, midX)
    entranceYAnimator = ObjectAnimator.ofFloat(pointImage, "translationY", startY, midY)
    entranceSet = AnimatorSet().apply {
      // The set's 1500 ms applies to both translations. The point fade keeps its own 300 ms and is
      // started separately alongside the set.
      duration = 1500
      play(entranceXAnimator).with(entranceYAnimator)
      addListener(object : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator?) {
          // Cancelling an AnimatorSet also calls onAnimationEnd, so this check keeps a cancelled
          // entrance from starting the pulse.
          if (!cancelled) startPulse()
        }

        override fun onAnimationCancel(animation: Animator?) {}
        override fun onAnimationRepeat(animation: Animator?) {}
        override fun onAnimationStart(animation: Animator?) {}
      })
    }
  }

  private fun createPulseAnimation() {
    // Seven values spread over the set's 1500 ms give 250 ms per step: three shrinks to 30% and
    // back.
    pulseXAnimator = ObjectAnimator.ofFloat(pointImage, "scaleX",
        1.0F, 0.3F,
        1.0F, 0.3F,
        1.0F, 0.3F,
        1.0F)
    pulseYAnimator = ObjectAnimator.ofFloat(pointImage, "scaleY",
        1.0F, 0.3F,
        1.0F, 0.3F,
        1.0F, 0.3F,
        1.0F)
    pulseSet = AnimatorSet().apply {
      duration = 1500
      play(pulseXAnimator).with(pulseYAnimator)
      addListener(object : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator?) {
          if (!cancelled) dismiss()
        }
        override fun onAnimationCancel(animation: Animator?) {}
        override fun onAnimationRepeat(animation: Animator?) {}
        override fun onAnimationStart(animation: Animator?) {}
      })
    }
  }

  private fun createExitAnimation() {
    exitXAnimator = ObjectAnimator.ofFloat(pointImage, "translationX", midX, endX)
    exitYAnimator = ObjectAnimator.ofFloat(pointImage, "translationY", midY, endY)
    descFadeAnimator = ObjectAnimator.ofFloat(guideDescView, "alpha", 1.0F, 0.0F)
    // All three animators run over 2000 ms, so the description fades out while the point moves.
    exitSet = AnimatorSet().apply {
      duration = 2000
      play(exitXAnimator).with(exitYAnimator).with(descFadeAnimator)
      addListener(object : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator?) {
          // Resetting alpha to 1 lets swapTexts show the description fully opaque in the next
          // loop. This also runs when the set is cancelled.
          guideDescView?.visibility = View.INVISIBLE
          guideDescView?.alpha = 1.0F
          if (!cancelled) startSecretVaultReveal()
        }
        override fun onAnimationCancel(animation: Animator?) {}
        override fun onAnimationRepeat(animation: Animator?) {}
        override fun onAnimationStart(animation: Animator?) {}
      })
    }
  }

  private fun createBlinkAnimation() {
    blinkXAnimator = ObjectAnimator.ofFloat(pointImage, "scaleX", 1.0F, 0.3F, 1.0F)
    blinkYAnimator = ObjectAnimator.ofFloat(pointImage, "scaleY", 1.0F, 0.3F, 1.0F)
    // The label fade drives the next step, not blinkSet. After 2000 ms it swaps the texts and
    // starts the entrance again; the swap happens even when cancelled.
    secretVaultFadeAnimator = ObjectAnimator.ofFloat(secretVaultView, "alpha", 0.0F, 1.0F)?.apply {
      duration = 2000L
      addListener(object : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator?) {
          swapTexts()
          if (!cancelled) startEntrance()
        }
        override fun onAnimationCancel(animation: Animator?) {}
        override fun onAnimationRepeat(animation: Animator?) {}
        override fun onAnimationStart(animation: Animator?) {}
      })
    }
    blinkSet = AnimatorSet().apply {
      // 500 ms gives one shrink to 30% and back, during the first quarter of the label fade.
      duration = 500
      play(blinkXAnimator).with(blinkYAnimator)
      addListener(object : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator?) {
        }

        override fun onAnimationCancel(animation: Animator?) {}
        override fun onAnimationRepeat(animation: Animator?) {}
        override fun onAnimationStart(animation: Animator?) {}
      })
    }
  }

  /**
   * Clearing the flag lets the chain run again. The entrance translation snaps the point back to
   * startX and startY.
   */
  private fun startEntrance() {
    cancelled = false
    pointFadeAnimator?.start()
    entranceSet?.start()
  }

  private fun startPulse() {
    pulseSet?.start()
  }

  /**
   * The exit animators start from midX and midY, so calling this from outside first jumps the
   * point there.
   */
  fun dismiss() {
    exitSet?.start()
  }

  private fun startSecretVaultReveal() {
    secretVaultView?.visibility = View.VISIBLE
    secretVaultFadeAnimator?.start()
    blinkSet?.start()
  }

  /**
   * The label is left hidden at alpha 1; the next reveal's fade starts it from 0 again.
   */
  private fun swapTexts() {
    secretVaultView?.visibility = View.INVISIBLE
    guideDescView?.visibility = View.VISIBLE
  }

  /**
   * Cancels the four animator sets that make up the stages and the label fade, stopping the loop.
   */
  fun cancelAnimations() {
    // Set before cancelling, because each cancel runs the end listeners, which would otherwise
    // start the next stage.
    cancelled = true
    entranceSet?.cancel()
    pulseSet?.cancel()
    exitSet?.cancel()
    blinkSet?.cancel()
    secretVaultFadeAnimator?.cancel()
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    if (restartOnAttach) {
      restartOnAttach = false
      startEntrance()
    }
  }

  override fun onDetachedFromWindow() {
    // A loop already stopped by cancelAnimations is not marked for restart.
    if (!cancelled) {
      cancelAnimations()
      restartOnAttach = true
    }
    super.onDetachedFromWindow()
  }

}
