/*
 * Draws the words BEFORE and AFTER side by side above two slanted filled bars, and animates a
 * switch between a before state and an after state. Styled attributes set sizes, angle, duration
 * and colors once in init. onMeasure fixes the view size and recomputes the bar corners, because
 * their vertical position depends on the measured height. Two ValueAnimators slide the text left
 * or back and pass a fraction to applyBeforeFrame or applyAfterFrame, which blend the colors and
 * move the top corners of an overlay on each bar. onDraw reads that shared state, and mCurrState,
 * set by the animator listeners and the toggles, picks the bar colors.
 */
package solvivan.org.homeba_cn.view.widgets

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import solvivan.org.homeba_cn.R

class BeforeAfterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private val TAG = "BeforeAfterView"
    private var mTextStr1: String = "BEFORE"
    private var mTextStr2: String = "AFTER"

    /**
     * Used as a horizontal length, not a font size: it is the left margin of the text at rest, the
     * gap between the two words and the start or end value of the animators.
     */
    private var textSize: Float = 0f
    private var mDelta: Float = 0f
    /**
     * The actual font size given to mTextPaint.
     */
    private var mTextSize: Float = 0f
    /**
     * Angle in degrees. It tilts the bars and gives the direction in which they are pushed apart.
     */
    private var mDeltaAngle: Float = 0f
    var duration: Long = 0
    private var mLineHeight: Float = 0f
    private var mLineWidth1: Float = 0f
    private var mLineWidth2: Float = 0f
    private var beforeStartColor: Int = 0
    private var beforeEndColor: Int = 0
    private var afterStartColor: Int = 0
    private var afterEndColor: Int = 0

    //Actual color for drawing
    private var mBeforeCalcColor: Int = 0
    private var mAfterCalcColor: Int = 0
    /**
     * 0 is the rest state, 2 is while the before animation runs, 1 is after it ends and 3 is while
     * the after animation runs. onDraw and both toggles branch on it.
     */
    private var mCurrState: Int = 0
    /**
     * X position of the first word's start. AFTER is placed relative to it.
     */
    private var mCurrOffset: Float = 0f
    /**
     * Called with the new mCurrState from the animator start and end callbacks only, so the
     * non-animated toggles never invoke it.
     */
    var listener: ((state: Int) -> Unit)? = null

    private var mWidth: Float = 0f
    private var mHeight: Float = 0f

    /**
     * Moving top corners of the overlay drawn on each bar in states 2 and 3, rewritten on every
     * animation frame.
     */
    private val tempA1 = PointF()
    private val tempD1 = PointF()
    private val tempA2 = PointF()
    private val tempB2 = PointF()

    private val argbEvaluator = ArgbEvaluator()

    private lateinit var mTextPaint: Paint
    private lateinit var mPathPaint: Paint
    /**
     * Bounds of the whole first word. mRect gets the bounds of that word without its last
     * character.
     */
    private val mBounds = Rect()
    private val mRect = Rect()

    /**
     * These are assigned only inside the attrs != null branch of init, together with the paints
     * and animators.
     */
    private lateinit var pointA1: PointF
    private lateinit var pointB1: PointF
    private lateinit var pointC1: PointF
    private lateinit var pointD1: PointF
    private lateinit var pointA2: PointF
    private lateinit var pointB2: PointF
    private lateinit var pointC2: PointF
    private lateinit var pointD2: PointF

    private lateinit var beforeAnimator: ValueAnimator
    private lateinit var afterAnimator: ValueAnimator

    init {
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.BeforeAfterView, defStyleAttr, R
                    .style.BeforeAfterView)
            // Indices are positional in the styleable array, so they must follow its attribute
            // order.
            textSize = array.getDimension(0, 20f)
            mDelta = array.getDimension(8, 0f)
            mTextSize = array.getDimension(11, 0f)
            mDeltaAngle = array.getFloat(5, 0f)
            duration = array.getInteger(10, 0).toLong()
            mLineHeight = array.getDimension(9, 0f)
            mLineWidth1 = array.getDimension(6, 0f)
            mLineWidth2 = array.getDimension(7, 0f)
            beforeStartColor = array.getColor(1, 0)
            beforeEndColor = array.getColor(2, 0)
            afterStartColor = array.getColor(3, 0)
            afterEndColor = array.getColor(4, 0)
            // Draw colors start at the start colors and text at x = textSize, which matches the
            // rest state 0.
            mBeforeCalcColor = beforeStartColor
            mAfterCalcColor = afterStartColor
            mCurrOffset = textSize
            array.recycle()

            // The order matters: initPoints reads mBounds set by initPaints, and initAnimators
            // reads mRect.
            initPaints()
            initPoints()
            initAnimators()
            invalidate()
        }
    }

    private fun initPaints() {
        mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mTextPaint.color = beforeStartColor
        mTextPaint.textSize = mTextSize
        mTextPaint.strokeWidth = 10f
        mTextPaint.textAlign = Paint.Align.LEFT
        mTextPaint.getTextBounds(mTextStr1, 0, mTextStr1.length, mBounds)
        // Measures all but the last character, so an offset of -mRect.width() puts that prefix
        // left of x = 0.
        mTextPaint.getTextBounds(mTextStr1.substring(0, mTextStr1.length - 1), 0,
                mTextStr1.length - 1, mRect)

        mPathPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mPathPaint.color = beforeStartColor
        mPathPaint.style = Paint.Style.FILL
    }

    /**
     * Computes the eight corners of two parallelograms. Bar 1 is A1-B1-C1-D1 with width
     * mLineWidth1, and bar 2 is A2-B2-C2-D2 with width mLineWidth2. Both have slanted height
     * mLineHeight along a direction 90 - mDeltaAngle degrees from horizontal, with bar 1 set
     * higher by a third of that height. For example, with angle 0 the bars are vertical: bar 1
     * spans y from tempY - 2h/3 to tempY + h/3 just left of A1.x, and bar 2 spans tempY - h/3 to
     * tempY + 2h/3 just right of it.
     */
    private fun initPoints() {
        val tempX = textSize + mBounds.width() / 2f + mLineWidth1 / 2f - (mLineHeight * 2 / 3
                * Math.cos(Math.toRadians((90 - mDeltaAngle).toDouble()))).toFloat()
        // mHeight is still 0 when this runs from init, so onMeasure calls this method again once
        // the height is known.
        val tempY = mHeight * 3 / 4f
        pointA1 = PointF(tempX + (mLineHeight * 2 / 3 * Math.cos(Math.toRadians((90 - mDeltaAngle).toDouble()))).toFloat()
                , tempY - (mLineHeight * 2 / 3 * Math.sin(Math.toRadians((90 - mDeltaAngle).toDouble()))).toFloat())
        pointB1 = PointF(tempX - (mLineHeight * 1 / 3 * Math.cos(Math.toRadians((90 - mDeltaAngle).toDouble()))).toFloat()
                , tempY + (mLineHeight * 1 / 3 * Math.sin(Math.toRadians((90 - mDeltaAngle).toDouble()))).toFloat())
        pointC1 = PointF(tempX - (mLineHeight * 1 / 3 * Math.cos(Math.toRadians((90 - mDeltaAngle).toDouble()))).toFloat()
                - mLineWidth1, tempY + (mLineHeight * 1 / 3 * Math.sin(Math.toRadians((90 - mDeltaAngle).toDouble())))
                .toFloat())
        pointD1 = PointF((mLineHeight * 2 / 3 * Math.cos(Math.toRadians((90 - mDeltaAngle).toDouble()))).toFloat()
                + tempX - mLineWidth1, tempY - (mLineHeight * 2 / 3
                * Math.sin(Math.toRadians((90 - mDeltaAngle).toDouble()))).toFloat())
        pointA2 = PointF((mLineHeight * 1 / 3 * Math.cos(Math.toRadians((90 - mDeltaAngle).toDouble()))).toFloat()
                + tempX, tempY - (mLineHeight * 1 / 3 * Math.sin(Math.toRadians((90 - mDeltaAngle).toDouble()))).toFloat())
        pointB2 = PointF((mLineHeight * 1 / 3 * Math.cos(Math.toRadians((90 - mDeltaAngle).toDouble()))).toFloat()
                + tempX + mLineWidth2, tempY - (mLineHeight * 1 / 3
                * Math.sin(Math.toRadians((90 - mDeltaAngle).toDouble()))).toFloat())
        pointC2 = PointF(tempX - (mLineHeight * 2 / 3 * Math.cos(Math.toRadians((90 - mDeltaAngle).toDouble()))).toFloat()
                + mLineWidth2, tempY + (mLineHeight * 2 / 3 * Math.sin(Math.toRadians((90 - mDeltaAngle).toDouble())))
                .toFloat())
        pointD2 = PointF(tempX - (mLineHeight * 2 / 3 * Math.cos(Math.toRadians((90 - mDeltaAngle).toDouble()))).toFloat()
                , tempY + (mLineHeight * 2 / 3 * Math.sin(Math.toRadians((90 - mDeltaAngle).toDouble()))).toFloat())
    }

    private fun initAnimators() {
        // Slides the text from its rest offset to -mRect.width(). afterAnimator runs the same
        // range in reverse.
        beforeAnimator = ValueAnimator.ofFloat(textSize, -mRect.width().toFloat())
                .setDuration(duration)
        beforeAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = animation.animatedValue

                applyBeforeFrame(value, animation.animatedFraction)
            }

        })
        beforeAnimator.addListener(object : Animator.AnimatorListener {
            //Start state is 2, end state is 1 and the default state(None of them) is 0
            override fun onAnimationRepeat(animation: Animator?) {
            }

            // Cancel and repeat leave the state unchanged. Only start and end move it.
            override fun onAnimationEnd(animation: Animator?) {
                mCurrState = 1
                mBeforeCalcColor = beforeEndColor
                mAfterCalcColor = afterEndColor
                listener?.invoke(mCurrState)
            }


            override fun onAnimationCancel(animation: Animator?) {
            }


            override fun onAnimationStart(animation: Animator?) {
                mCurrState = 2
                mBeforeCalcColor = beforeStartColor
                mAfterCalcColor = afterStartColor
                listener?.invoke(mCurrState)
            }

        })

        afterAnimator = ValueAnimator.ofFloat(-mRect.width().toFloat(), textSize)
                .setDuration(duration)
        afterAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = animation.animatedValue

                applyAfterFrame(value, animation.animatedFraction)
            }

        })
        afterAnimator.addListener(object : Animator.AnimatorListener {
            //Start state is 3, end state is 0
            override fun onAnimationRepeat(animation: Animator?) {
            }


            override fun onAnimationEnd(animation: Animator?) {
                mCurrState = 0
                mAfterCalcColor = afterStartColor
                mBeforeCalcColor = beforeStartColor
                listener?.invoke(mCurrState)
            }


            override fun onAnimationCancel(animation: Animator?) {
            }


            override fun onAnimationStart(animation: Animator?) {
                mCurrState = 3
                mAfterCalcColor = afterEndColor
                mBeforeCalcColor = beforeEndColor
                listener?.invoke(mCurrState)
            }

        })
    }

    /**
     * Mirror of applyBeforeFrame. Colors blend back from end to start, and each overlay shrinks by
     * weighting with 1 - fraction. At fraction 1 the overlay corners collapse onto the bottom
     * edge, so the overlay has no area.
     */
    private fun applyAfterFrame(value: Any, fraction: Float) {
        mCurrOffset = value as Float
        mBeforeCalcColor = argbEvaluator.evaluate(fraction, beforeEndColor, beforeStartColor) as Int
        mAfterCalcColor = argbEvaluator.evaluate(fraction, afterEndColor, afterStartColor) as Int

        // Each moving corner sits on a slanted side between a bottom corner and a top corner. Here
        // 1 - fraction = 0 puts it at the bottom corner and 1 puts it at the top corner.
        tempA1.x = pointB1.x + (1 - fraction) * (pointA1.x - pointB1.x)
        tempA1.y = pointB1.y - (1 - fraction) * (pointB1.y - pointA1.y)
        tempD1.x = pointC1.x + (1 - fraction) * (pointD1.x - pointC1.x)
        tempD1.y = pointC1.y - (1 - fraction) * (pointC1.y - pointD1.y)
        tempA2.x = pointD2.x + (1 - fraction) * (pointA2.x - pointD2.x)
        tempA2.y = pointD2.y - (1 - fraction) * (pointD2.y - pointA2.y)
        tempB2.x = pointC2.x + (1 - fraction) * (pointB2.x - pointC2.x)
        tempB2.y = pointC2.y - (1 - fraction) * (pointC2.y - pointB2.y)

        invalidate()
    }

    /**
     * Applies one frame of the before animation. value is the text offset, boxed as Any by the
     * animator, and fraction runs from 0 to 1. The overlay corners rise from each bar's bottom
     * edge (B1/C1 and D2/C2) toward its top (A1/D1 and A2/B2), so the overlay fills the bar
     * bottom-up.
     */
    private fun applyBeforeFrame(value: Any, fraction: Float) {
        mCurrOffset = value as Float
        mBeforeCalcColor = argbEvaluator.evaluate(fraction, beforeStartColor, beforeEndColor) as Int
        mAfterCalcColor = argbEvaluator.evaluate(fraction, afterStartColor, afterEndColor) as Int

        // Linear interpolation. For example, fraction 0.5 places tempA1 halfway between B1 and A1.
        tempA1.x = pointB1.x + (pointA1.x - pointB1.x) * fraction
        tempA1.y = pointB1.y - (pointB1.y - pointA1.y) * fraction
        tempD1.x = pointC1.x + (pointD1.x - pointC1.x) * fraction
        tempD1.y = pointC1.y - (pointC1.y - pointD1.y) * fraction
        tempA2.x = pointD2.x + (pointA2.x - pointD2.x) * fraction
        tempA2.y = pointD2.y - (pointD2.y - pointA2.y) * fraction
        tempB2.x = pointC2.x + (pointB2.x - pointC2.x) * fraction
        tempB2.y = pointC2.y - (pointC2.y - pointB2.y) * fraction

        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val fontMetricsInt = mTextPaint.fontMetricsInt
        // Centers the text box from top to bottom inside the upper half of the view. For example,
        // with mHeight 200, top -40 and bottom 10 the baseline is (100 - 10 - 40) / 2 + 40 = 65,
        // so the glyphs span y 25 to 75 around 50.
        val baseline = (mHeight / 2f - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top

        mTextPaint.color = mBeforeCalcColor
        canvas.drawText(mTextStr1, mCurrOffset, baseline, mTextPaint)

        mTextPaint.color = mAfterCalcColor
        // Puts AFTER one textSize gap after the full measured width of BEFORE, so both words move
        // together.
        val mAfterCurrX = mCurrOffset + textSize + Rect().run {
            mTextPaint.getTextBounds(mTextStr1, 0, mTextStr1.length, this)
            this.width()
        }
        canvas.drawText(mTextStr2, mAfterCurrX, baseline, mTextPaint)

        // Each bar is shifted by mDelta along mDeltaAngle, bar 1 backward and bar 2 forward. For
        // example, with angle 0 and mDelta 8 they move 8 px left and 8 px right, a gap of 16 px.
        val deltaX = (mDelta * Math.cos(Math.toRadians(mDeltaAngle.toDouble()))).toFloat()
        val deltaY = (mDelta * Math.sin(Math.toRadians(mDeltaAngle.toDouble()))).toFloat()
        val path = Path()

        // In state 1 the bars show the finished color. Otherwise the base bars stay in the start
        // color and the overlay below paints the progress.
        when (mCurrState) {
            0, 2, 3 -> mPathPaint.color = beforeStartColor
            1 -> mPathPaint.color = afterEndColor
        }

        // save/restoreToCount keeps each bar's translate from carrying over to the next draw.
        var saveCount = canvas.save()
        canvas.translate(-deltaX, -deltaY)
        path.moveTo(pointA1.x, pointA1.y)
        path.lineTo(pointB1.x, pointB1.y)
        path.lineTo(pointC1.x, pointC1.y)
        path.lineTo(pointD1.x, pointD1.y)
        path.close()
        canvas.drawPath(path, mPathPaint)
        canvas.restoreToCount(saveCount)

        saveCount = canvas.save()
        canvas.translate(deltaX, deltaY)
        path.reset()
        path.moveTo(pointA2.x, pointA2.y)
        path.lineTo(pointB2.x, pointB2.y)
        path.lineTo(pointC2.x, pointC2.y)
        path.lineTo(pointD2.x, pointD2.y)
        path.close()
        canvas.drawPath(path, mPathPaint)
        canvas.restoreToCount(saveCount)

        // The overlay is drawn only while an animation runs. It uses the same translations as its
        // base bar so it lines up exactly. mPathPaint is left in afterEndColor, but the when block
        // above resets it on the next draw.
        if (mCurrState == 2 || mCurrState == 3) {
            mPathPaint.color = afterEndColor
            saveCount = canvas.save()
            canvas.translate(-deltaX, -deltaY)
            path.reset()
            path.moveTo(pointB1.x, pointB1.y)
            path.lineTo(pointC1.x, pointC1.y)
            path.lineTo(tempD1.x, tempD1.y)
            path.lineTo(tempA1.x, tempA1.y)
            path.close()
            canvas.drawPath(path, mPathPaint)
            canvas.restoreToCount(saveCount)

            saveCount = canvas.save()
            path.reset()
            canvas.translate(deltaX, deltaY)
            path.moveTo(tempA2.x, tempA2.y)
            path.lineTo(tempB2.x, tempB2.y)
            path.lineTo(pointC2.x, pointC2.y)
            path.lineTo(pointD2.x, pointD2.y)
            path.close()
            canvas.drawPath(path, mPathPaint)
            canvas.restoreToCount(saveCount)
        }
        super.onDraw(canvas)
    }

    /**
     * The wanted width is two gaps plus twice the first word's width. The wanted height is the
     * bars' vertical extent plus the text height, both shifts and a 20 dp margin.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec).toFloat()
        val heightSize = MeasureSpec.getSize(heightMeasureSpec).toFloat()

        val width = textSize * 2 + mBounds.width() * 2
        // pointC2.y - pointA1.y equals 4/3 * mLineHeight * sin(90 - mDeltaAngle) and does not
        // depend on tempY. That is why it is valid before initPoints has run with the real height.
        val height = pointC2.y - pointA1.y + mBounds.height() + mDelta * 2 + dipToPx(20f)
        // With EXACTLY the view is never smaller than its content. Under other modes the spec size
        // is ignored and the content size is used.
        mWidth = if (widthMode == MeasureSpec.EXACTLY) Math.max(widthSize, width) else width
        mHeight = if (heightMode == MeasureSpec.EXACTLY) Math.max(heightSize, height) else height

        // The points must be recomputed here because tempY depends on mHeight, which is only known
        // now.
        initPoints()
        setMeasuredDimension(mWidth.toInt(), mHeight.toInt())
    }

    /**
     * @param hasAnim Whether to display with animation
     */
    fun toggleAfter(hasAnim: Boolean = true) {
        // Without animation it jumps straight to the rest look: offset textSize, start colors and
        // collapsed overlays. With animation it starts only from state 1 with nothing running; any
        // other case does nothing.
        if (!hasAnim) {
            applyAfterFrame(textSize, 1f)
            mCurrState = 0
        } else if (mCurrState != 2 && mCurrState != 3 && !beforeAnimator.isRunning && !afterAnimator
                        .isRunning) {
            when (mCurrState) {
                1 -> afterAnimator.start()
            }
        }
    }

    /**
     * @param hasAnim Whether to display with animation
     */
    fun toggleBefore(hasAnim: Boolean = true) {
        // Without animation it jumps to the finished look and state 1. With animation it starts
        // only from state 0 with neither animator running, so repeated calls during a run are
        // ignored.
        if (!hasAnim) {
            applyBeforeFrame(-mRect.width().toFloat(), 1f)
            mCurrState = 1
        } else if (mCurrState != 2 && mCurrState != 3 && !beforeAnimator.isRunning && !afterAnimator
                        .isRunning) {
            when (mCurrState) {
                0 -> beforeAnimator.start()
            }
        }
    }

    /**
     * Adds 0.5 for rounding, which takes effect when the caller later truncates with toInt(). For
     * example, 20 dp at density 2 gives 40.5, which becomes 40.
     */
    private fun dipToPx(dipValue: Float): Float {
        val scale = context.resources.displayMetrics.density
        return dipValue * scale + 0.5f
    }
}
