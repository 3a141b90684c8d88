/*
 * A Scroller that ignores the duration each caller passes to startScroll and always uses its own,
 * which is 500 ms unless setDuration changed it.
 */
package solvivan.org.homeba_cn.view.widgets

import android.content.Context
import android.view.animation.Interpolator
import android.widget.Scroller

/**
 * 固定时长的 Scroller，用来调整 ViewPager 翻页动画的快慢
 */
class SpeedScroller(context: Context, interpolator: Interpolator) : Scroller(context, interpolator) {
    /**
     * Milliseconds, used for every startScroll.
     */
    private var mDuration = 500

    fun setDuration(duration: Int) {
        mDuration = duration
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        super.startScroll(startX, startY, dx, dy, mDuration)
    }
}
