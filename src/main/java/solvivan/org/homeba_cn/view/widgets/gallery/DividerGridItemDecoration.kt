/*
 * Reserves room on each item's right and bottom equal to the drawable's intrinsic width and
 * height. In onDraw it paints the drawable into those strips for every attached child, beneath the
 * items.
 */
package solvivan.org.homeba_cn.view.widgets.gallery

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * 网格条目右边和下边的分隔线，线宽为 drawable 的宽、高
 */
class DividerGridItemDecoration(context: Context, drawableRes: Int) : RecyclerView.ItemDecoration() {
    private val divider = context.resources.getDrawable(drawableRes)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, divider.intrinsicWidth, divider.intrinsicHeight)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // The right strip extends below the child by the divider height, so it fills the
            // corner where the right and bottom strips meet.
            divider.setBounds(child.right, child.top, child.right + divider.intrinsicWidth, child.bottom + divider.intrinsicHeight)
            divider.draw(c)
            // The bottom strip spans only the child's own width.
            divider.setBounds(child.left, child.bottom, child.right, child.bottom + divider.intrinsicHeight)
            divider.draw(c)
        }
    }
}
