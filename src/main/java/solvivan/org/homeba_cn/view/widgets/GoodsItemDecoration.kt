/*
 * Adds gaps around single-span cells of a two-column GridLayoutManager. The middle gap is split in
 * half, so both columns stay equally wide.
 */
package solvivan.org.homeba_cn.view.widgets

import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * 两列商品之间和四周的间距
 */
class GoodsItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
        // 8dp in pixels. At density 2 this is 16, so outer edges get 16 and each inner side 8,
        // which adds up to 16 between the columns.
        val space = (8 * view.resources.displayMetrics.density).toInt()
        val params = view.layoutParams as? GridLayoutManager.LayoutParams
        // Full-width items, or views without grid params, get no offset.
        if (params == null || params.spanSize != 1) return
        //左列右边、右列左边各留一半
        if (params.spanIndex == 0) {
            outRect.set(space, space, space / 2, 0)
        } else {
            outRect.set(space / 2, space, space, 0)
        }
    }
}
