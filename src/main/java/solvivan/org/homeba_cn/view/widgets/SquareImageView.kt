/*
 * Passes the width spec as the height spec too, so the view measures as a square as wide as its
 * parent allows.
 */
package solvivan.org.homeba_cn.view.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * 高度等于宽度的图片
 */
class SquareImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
