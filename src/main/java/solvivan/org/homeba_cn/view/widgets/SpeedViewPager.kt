/*
 * Lets callers change how long a page change takes. setScrollAnimDuration uses reflection to
 * replace ViewPager's private mScroller with a linear SpeedScroller of the given duration.
 */
package solvivan.org.homeba_cn.view.widgets

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.animation.LinearInterpolator

//翻页动画时长可调的 ViewPager
class SpeedViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    fun setScrollAnimDuration(duration: Int) {
        // Relies on ViewPager declaring a field named exactly mScroller; otherwise
        // getDeclaredField throws NoSuchFieldException.
        val scroller = ViewPager::class.java.getDeclaredField("mScroller")
        scroller.isAccessible = true
        scroller.set(this, SpeedScroller(context, LinearInterpolator()).apply { setDuration(duration) })
    }
}
