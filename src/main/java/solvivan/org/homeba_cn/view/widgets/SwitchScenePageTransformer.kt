/*
 * Cancels the pager's slide by shifting each page back by its own offset. Only alpha changes,
 * falling linearly to zero one page away.
 */
package solvivan.org.homeba_cn.view.widgets

import android.support.v4.view.ViewPager
import android.view.View

//场景改造前、后两张图在原地淡入淡出地切换
class SwitchScenePageTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        page.translationX = -position * page.width
        page.alpha = Math.max(0f, 1 - Math.abs(position))
    }
}
