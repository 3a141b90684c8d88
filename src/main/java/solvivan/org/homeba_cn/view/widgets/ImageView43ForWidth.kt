/*
 * Forces the height to three quarters of whatever width the parent offers, ignoring the height
 * spec it was given.
 */
package solvivan.org.homeba_cn.view.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * 宽高比 4:3 的图片，高度由宽度算出
 */
class ImageView43ForWidth @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Integer maths: width 1080 gives height 810, and width 1001 gives 750.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width * 3 / 4, MeasureSpec.EXACTLY))
    }
}
