// Stand-in for MagicIndicator 1.5.0 (net.lucode.hackware.magicindicator), which no registry serves: only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import net.lucode.hackware.magicindicator.abs.IPagerNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData

/** A scrollable row of the adapter's titles with its indicator over them; the selected title is kept in sight. */
class CommonNavigator(context: Context) : FrameLayout(context), IPagerNavigator {
    private val mScrollView = HorizontalScrollView(context)
    private val mTitleContainer = LinearLayout(context)
    private var mIndicator: IPagerIndicator? = null
    private var mAttached = false
    private var mCurrentIndex = 0

    var adapter: CommonNavigatorAdapter? = null
        set(value) {
            field = value
            if (mAttached) init()
        }

    private fun init() {
        removeAllViews()
        mScrollView.removeAllViews()
        mTitleContainer.removeAllViews()
        mScrollView.isHorizontalScrollBarEnabled = false
        mTitleContainer.gravity = Gravity.CENTER_VERTICAL
        val content = FrameLayout(context)
        content.addView(mTitleContainer, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        mScrollView.addView(content, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        addView(mScrollView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val adapter = adapter ?: return
        for (i in 0 until adapter.getCount()) {
            val title = adapter.getTitleView(context, i)
            if (title is View) {
                mTitleContainer.addView(title, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT))
            }
        }
        // The indicator is added after the titles, so it is always drawn over them. The library's
        // CommonNavigator draws its indicator under the titles unless indicatorOnTop is set.
        mIndicator = adapter.getIndicator(context)
        (mIndicator as? View)?.let { content.addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
        mCurrentIndex = Math.min(mCurrentIndex, Math.max(0, adapter.getCount() - 1))
        onPageSelected(mCurrentIndex)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val positions = (0 until mTitleContainer.childCount).map {
            val title = mTitleContainer.getChildAt(it)
            val textWidth = if (title is TextView) title.paint.measureText(title.text.toString()).toInt() else title.width
            val contentLeft = title.left + (title.width - textWidth) / 2
            PositionData(title.left, title.right, contentLeft, contentLeft + textWidth)
        }
        mIndicator?.onPositionDataProvide(positions)
        scrollToTitle(mCurrentIndex)
    }

    private fun scrollToTitle(index: Int) {
        val title = mTitleContainer.getChildAt(index) ?: return
        mScrollView.scrollTo(title.left - (width - title.width) / 2, 0)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        mIndicator?.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    override fun onPageSelected(position: Int) {
        mCurrentIndex = position
        val count = mTitleContainer.childCount
        for (i in 0 until count) {
            val title = mTitleContainer.getChildAt(i) as? IPagerTitleView ?: continue
            if (i == position) title.onSelected(i, count) else title.onDeselected(i, count)
        }
        mIndicator?.onPageSelected(position)
        scrollToTitle(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
        mIndicator?.onPageScrollStateChanged(state)
    }

    override fun onAttachToMagicIndicator() {
        mAttached = true
        init()
    }

    override fun onDetachFromMagicIndicator() {
        mAttached = false
    }
}
