/*
 * Gives every item half the spacing on each side, so neighbours sit a full spacing apart while the
 * outer edges get only half. The default of 16 is raw pixels.
 */
package solvivan.org.homeba_cn.view.widgets

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * 网格条目四周留出间隔
 */
class GridSpacingItemDecoration(private val spacing: Int = 16) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(spacing / 2, spacing / 2, spacing / 2, spacing / 2)
    }
}
