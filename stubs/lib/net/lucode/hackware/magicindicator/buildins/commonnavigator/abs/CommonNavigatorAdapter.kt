// Stand-in for MagicIndicator 1.5.0 (net.lucode.hackware.magicindicator), which no registry serves: only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs

import android.content.Context
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData

/** Gives CommonNavigator its titles and its indicator. */
abstract class CommonNavigatorAdapter {
    /**
     * The library's adapter also has notifyDataSetChanged, which is left out here.
     */
    abstract fun getCount(): Int

    abstract fun getTitleView(context: Context, index: Int): IPagerTitleView

    abstract fun getIndicator(context: Context): IPagerIndicator
}

/** A title, a View, told when its page becomes (or stops being) the selected one. */
interface IPagerTitleView {
    fun onSelected(index: Int, totalCount: Int)

    fun onDeselected(index: Int, totalCount: Int)
}

/** The indicator, a View over the titles, told where the titles are and how the pager moves. */
interface IPagerIndicator {
    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)

    fun onPageSelected(position: Int)

    fun onPageScrollStateChanged(state: Int)

    fun onPositionDataProvide(dataList: List<PositionData>)
}
