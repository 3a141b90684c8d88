// Stand-in for MagicIndicator 1.5.0 (net.lucode.hackware.magicindicator), which no registry serves: only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData

/** A line along the bottom under the selected title, sliding with the pager. */
class LinePagerIndicator(context: Context) : View(context), IPagerIndicator {
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mMode = MODE_MATCH_EDGE
    private var mLineHeight = 3 * context.resources.displayMetrics.density
    private var mColors: List<Int> = listOf(Color.BLACK)
    private var mPositionDataList: List<PositionData> = emptyList()
    private var mPosition = 0
    private var mOffset = 0f

    /** the line's width in MODE_EXACTLY */
    var lineWidth = 10 * context.resources.displayMetrics.density

    fun setMode(mode: Int) {
        mMode = mode
    }

    fun setLineHeight(lineHeight: Float) {
        mLineHeight = lineHeight
    }

    fun setColors(vararg colors: Int) {
        mColors = colors.toList()
    }

    private fun left(data: PositionData) = when (mMode) {
        MODE_WRAP_CONTENT -> data.contentLeft.toFloat()
        MODE_EXACTLY -> data.centerX() - lineWidth / 2
        else -> data.left.toFloat()
    }

    private fun right(data: PositionData) = when (mMode) {
        MODE_WRAP_CONTENT -> data.contentRight.toFloat()
        MODE_EXACTLY -> data.centerX() + lineWidth / 2
        else -> data.right.toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        if (mPositionDataList.isEmpty()) return
        val current = mPositionDataList[Math.min(mPosition, mPositionDataList.size - 1)]
        val next = mPositionDataList[Math.min(mPosition + 1, mPositionDataList.size - 1)]
        val left = left(current) + (left(next) - left(current)) * mOffset
        val right = right(current) + (right(next) - right(current)) * mOffset
        // The colour depends only on the current position and switches at once when the page
        // changes. The library's LinePagerIndicator instead blends the current and next colours by
        // positionOffset while the pager scrolls.
        mPaint.color = mColors[mPosition % mColors.size]
        canvas.drawRect(left, height - mLineHeight, right, height.toFloat(), mPaint)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        mPosition = position
        mOffset = positionOffset
        invalidate()
    }

    override fun onPageSelected(position: Int) {
        mPosition = position
        mOffset = 0f
        invalidate()
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPositionDataProvide(dataList: List<PositionData>) {
        mPositionDataList = dataList
        invalidate()
    }

    companion object {
        const val MODE_MATCH_EDGE = 0
        const val MODE_WRAP_CONTENT = 1
        const val MODE_EXACTLY = 2
    }
}
