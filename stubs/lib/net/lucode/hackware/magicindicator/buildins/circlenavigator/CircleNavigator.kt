// Stand-in for MagicIndicator 1.5.0 (net.lucode.hackware.magicindicator), which no registry serves: only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.circlenavigator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import net.lucode.hackware.magicindicator.abs.IPagerNavigator

/** A row of circle outlines, the current page's filled (following the finger while it drags, if followTouch). */
class CircleNavigator(context: Context) : View(context), IPagerNavigator {
    private val density = context.resources.displayMetrics.density
    private val mRadius = 3 * density
    private val mCircleSpacing = 8 * density
    private val mStrokeWidth = 1 * density
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mCircleColor = Color.BLACK
    private var mCircleCount = 0
    private var mFollowTouch = true
    private var mPosition = 0f

    fun setCircleColor(circleColor: Int) {
        mCircleColor = circleColor
        invalidate()
    }

    fun setCircleCount(count: Int) {
        mCircleCount = count
        requestLayout()
        invalidate()
    }

    fun setFollowTouch(followTouch: Boolean) {
        mFollowTouch = followTouch
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = mCircleCount * 2 * mRadius + Math.max(0, mCircleCount - 1) * mCircleSpacing + 2 * mStrokeWidth
        val height = 2 * (mRadius + mStrokeWidth)
        setMeasuredDimension(resolveSize(width.toInt() + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(height.toInt() + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        mPaint.color = mCircleColor
        mPaint.strokeWidth = mStrokeWidth
        val step = 2 * mRadius + mCircleSpacing
        // Circles are centred in the view's width and padding is not added here. The library's
        // CircleNavigator instead places the first circle at the left padding plus the radius and
        // half the stroke width.
        val startX = (width - (mCircleCount * step - mCircleSpacing)) / 2 + mRadius
        val y = height / 2f
        mPaint.style = Paint.Style.STROKE
        for (i in 0 until mCircleCount) {
            canvas.drawCircle(startX + i * step, y, mRadius, mPaint)
        }
        if (mCircleCount > 0) {
            mPaint.style = Paint.Style.FILL
            canvas.drawCircle(startX + mPosition * step, y, mRadius, mPaint)
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        if (mFollowTouch && mCircleCount > 0) {
            mPosition = Math.min(position + positionOffset, (mCircleCount - 1).toFloat())
            invalidate()
        }
    }

    override fun onPageSelected(position: Int) {
        mPosition = position.toFloat()
        invalidate()
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onAttachToMagicIndicator() {
    }

    override fun onDetachFromMagicIndicator() {
    }
}
