/*
 * Draws a filled inner circle with an outer ring that shrinks as a countdown runs, and reports the
 * remaining count to one listener. setMaxTime sets the count and the angle per tick. start then
 * posts a message to the inner handler. Each tick reports, redraws, decrements, grows the elapsed
 * angle and reposts itself until the count reaches zero. Window focus starts or cancels the chain,
 * and the state is kept in between.
 */
package com.google.nativeview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.View

class CountdownView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private val mSweepAngle = 360f

    private var mStartAngle = 0f
    private var mElapsedAngle = 0f
    /**
     * Always elapsed minus 360, so it runs from -360 up to 0. It stays 0 before the first tick, so
     * no ring shows yet.
     */
    private var mRemainingSweep = 0f

    private var mOutCircleWidth = 5f
    private var mOutCircleColor = context.obtainStyledAttributes(intArrayOf(android.R.attr.colorPrimary)).run { getColor(0, Color.BLACK).also { recycle() } }

    private var mInCircleColor = Color.WHITE

    private var mRemainingSeconds = 0
    /**
     * Degrees added per tick. With 4 seconds it is 90.
     */
    private var mRateAngle = 0f

    private var mHandler: CountdownHandler? = null
    private var mListener: CountdownListener? = null

    private fun countDown() {
        mListener?.onCountDown(mRemainingSeconds)
    }

    fun addCountdownListener(listener: CountdownListener) {
        mListener = listener
    }

    fun cancel() {
        mHandler?.removeCallbacksAndMessages(null)
        // Cleared so the next start builds a fresh handler.
        mHandler = null
    }

    fun drawInCircle(canvas: Canvas) {
        val paint = Paint()
        paint.isAntiAlias = true

        paint.color = mInCircleColor
        paint.style = Paint.Style.FILL

        // Same bounds as the ring, so the ring's stroke is centred on the fill's edge.
        val bounds = RectF(mOutCircleWidth, mOutCircleWidth, width - mOutCircleWidth, height - mOutCircleWidth)
        canvas.drawArc(bounds, mStartAngle, mSweepAngle, false, paint)
    }

    fun drawOutCircle(canvas: Canvas) {
        val paint = Paint()
        paint.isAntiAlias = true

        paint.color = mOutCircleColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = mOutCircleWidth

        val viewWidth = width - 0f
        val viewHeight = height - 0f

        val arcBounds = RectF(0f + mOutCircleWidth, 0f + mOutCircleWidth, viewWidth - mOutCircleWidth, viewHeight - mOutCircleWidth)

        // mRemainingSweep is zero or negative, so the arc sweeps counter-clockwise over the part
        // not yet used.
        canvas.drawArc(arcBounds, mStartAngle, mRemainingSweep, false, paint)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The inner circle goes first so the ring is painted over its edge.
        drawInCircle(canvas)
        drawOutCircle(canvas)
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Regaining focus resumes from mRemainingSeconds, since start does not reset it.
        if (hasWindowFocus) {
            start()
        } else {
            cancel()
        }
    }

    fun setInCircleColor(color: Int) {
        mInCircleColor = color
    }

    /**
     * Call before start, since it resets both angles along with the count.
     */
    fun setMaxTime(seconds: Int) {
        mRemainingSeconds = seconds
        mElapsedAngle = 0f
        mRemainingSweep = 0f
        mRateAngle = mSweepAngle / mRemainingSeconds
    }

    fun setOutCircleColor(color: Int) {
        mOutCircleColor = color
    }

    fun setOutCircleWidth(width: Int) {
        mOutCircleWidth = width.toFloat()
    }

    fun start() {
        if (mHandler == null) {
            mHandler = CountdownHandler()
        }
        // A tick still pending from an earlier start is dropped, so only one chain runs.
        mHandler!!.removeMessages(ACTION_RESTART)
        mHandler!!.sendEmptyMessage(ACTION_RESTART)
    }

    interface CountdownListener {
        fun onCountDown(seconds: Int)
    }

    @SuppressLint("HandlerLeak")
    private inner class CountdownHandler : Handler() {

        override fun handleMessage(msg: Message) {
            if (msg.what == ACTION_RESTART) {
                // At zero it reports 0 and posts nothing more, which ends the chain until
                // setMaxTime refills the count.
                if (mRemainingSeconds >= 1) {
                    countDown()
                    invalidate()
                    mRemainingSeconds -= 1
                    mElapsedAngle += mRateAngle
                    // With 5 seconds, after the first tick mElapsedAngle is 72 and
                    // mRemainingSweep is -288.
                    mRemainingSweep = mElapsedAngle - mSweepAngle
                    mHandler!!.sendEmptyMessageDelayed(ACTION_RESTART, DELAY_TIME.toLong())
                } else {
                    countDown()
                }
            }
        }
    }

    companion object {

        private const val ACTION_RESTART = 0x1
        /**
         * Milliseconds between ticks, as passed to sendEmptyMessageDelayed.
         */
        private const val DELAY_TIME = 80
    }
}
