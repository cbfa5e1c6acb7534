/*
 * Shows a countdown as [dd:]hh:mm:ss in an inflated TextView, driven by a CountDownTimer subclass.
 * createTimer must be called before start, since start does nothing without a timer. The running
 * flag stops start and stop from starting or cancelling twice, and it is cleared when the timer
 * finishes. Each tick splits the remaining time into units and also reports the seconds and unit
 * rollovers to the listener.
 */
package com.syneno.ui.view

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.syneno.R

class CountDownView : LinearLayout {

  private var timeText: TextView? = null

  private var timer: TickTimer? = null

  private var listener: CountDownListener? = null

  private var running = false

  constructor(context: Context) : super(context) {
    (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
        R.layout.item_countdown_layout, this)
    timeText = findViewById(R.id.time)
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
        R.layout.item_countdown_layout, this)
    timeText = findViewById(R.id.time)
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs,
      defStyleAttr) {
    (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
        R.layout.item_countdown_layout, this)
    timeText = findViewById(R.id.time)
  }

  /**
   * Only the first call has an effect; later calls keep the first duration and interval.
   */
  fun createTimer(millisInFuture: Long, countDownInterval: Long = 1000L) {
    if (timer == null) {
      timer = TickTimer(millisInFuture, countDownInterval)
    }
  }

  fun start() {
    if (!running) {
      timer?.start()
      running = true
    }
  }

  fun stop() {
    if (running) {
      timer?.cancel()
      running = false
    }
  }


  interface CountDownListener {

    fun onSecond(second: Long)

    fun onMinute(minute: Long)

    fun onHour(hour: Long)

    fun onDay(day: Long)
  }


  /**
   * Declared inner so it can update running and timeText on the outer view.
   */
  inner class TickTimer(millisInFuture: Long,
      countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onFinish() {
      cancel()
      running = false
    }

    override fun onTick(millisUntilFinished: Long) {
      // Remaining time is truncated to whole seconds; for example, 90061500 ms gives 90061 s,
      // which is 1 s, 1 min, 1 h and 1 day and is shown as 01:01:01:01.
      var mill = millisUntilFinished / 1000L
      val second = mill % 60
      mill /= 60L
      val minute = mill % 60
      mill /= 60L
      val hour = mill % 24
      val day = mill / 24L
      val secondTxt = "$second".let {
        return@let if (it.length == 1) "0$it" else it
      }
      val minuteTxt = "$minute".let {
        return@let if (it.length == 1) "0$it" else it
      }
      val hourTxt = "$hour".let {
        return@let if (it.length == 1) "0$it" else it
      }
      // The day part is omitted when it is zero; otherwise it is padded to two digits and followed
      // by a colon.
      val dayTxt = if (day == 0L) "" else "$day".let {
        return@let if (it.length == 1) "0$it:" else "$it:"
      }
      timeText?.text = "$dayTxt$hourTxt:$minuteTxt:$secondTxt"
      listener?.onSecond(second)
      // Rollover callbacks fire on the tick where every lower unit reads 59.
      if (second == 59L) {
        listener?.onMinute(minute)
      }
      if (minute == 59L && second == 59L) {
        listener?.onHour(hour)
      }
      if (hour == 23L && minute == 59L && second == 59L) {
        listener?.onDay(day)
      }
    }
  }
}
