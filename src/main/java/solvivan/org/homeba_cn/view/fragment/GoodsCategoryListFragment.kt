/*
 * Shows one swipeable page of goods per category, under a tab strip of category names. instance()
 * packs the category list under "obj" and the start position under "index". handleArguments copies
 * them into fields, and initView's pager adapter and tab strip both read those fields, so
 * handleArguments must run first. initData then jumps to the start page. ViewPagerHelper ties the
 * tabs to the pager, so a swipe or a tab tap moves both together.
 */
package solvivan.org.homeba_cn.view.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.View
import android.widget.ImageView
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Category
import solvivan.org.homeba_cn.presenter.BasePresenter
import solvivan.org.homeba_cn.utils.DensityUtils
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.BaseView
import kotlinx.android.synthetic.main.fragment_goods_category_list.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class GoodsCategoryListFragment: BaseFragment<HomeActivity, BasePresenter<BaseView>>() {
    

    /**
     * Position of the page to show first; it stays 0 if the arguments carry no "index".
     */
    private var index: Int = 0
    /**
     * Reading this before handleArguments has set it throws, because it is lateinit.
     */
    private lateinit var data: ArrayList<Category>
    override fun handleArguments(args: Bundle) {
        index = args.getInt("index")
        data = args.getParcelableArrayList<Category>("obj")
    }

    override val resId = R.layout.fragment_goods_category_list
    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Pages are built with the child fragment manager, so they belong to this fragment. There
        // is one page per category, each keyed by that category's id. For example, with 3
        // categories, page 1 is built from data[1].id.
        viewPager.adapter = object : FragmentStatePagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment = GoodsListPagerFragment.instance(data[position].id)
            override fun getCount() = data.size
        }
        initIndicator()

        requireView().findViewById<ImageView>(R.id.back)
            .setOnClickListener {
                back()
            }
    }
    companion object {
        /**
         * For example, instance(list, 2) opens on the third category of list.
         */
        fun instance(data: ArrayList<Category>, index: Int) = GoodsCategoryListFragment().apply {
            arguments = Bundle().apply {
                this.putParcelableArrayList("obj", data)
                this.putInt("index", index)
            }
        }
    }

    override fun initData() {
        // If index is past the last page, ViewPager clamps it to the last page.
        viewPager.currentItem = index
    }

    private fun initIndicator() {
        val commonNavigator = CommonNavigator(context)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount() = data.size

            // Here index is the tab's position, not the field. A tap selects the page with the
            // same position, and the text switches between the normal and selected colours as
            // pages change.
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val colorTransitionPagerTitleView = SimplePagerTitleView(context)
                colorTransitionPagerTitleView.text = data[index].name
                colorTransitionPagerTitleView.setTextSize(16F)
                // Padding values are raw pixels, not dp.
                colorTransitionPagerTitleView.setPadding(35, 0, 35, 0)
                colorTransitionPagerTitleView.setNormalColor(resources.getColor(R.color.text_gray1))
                colorTransitionPagerTitleView.setSelectedColor(resources.getColor(R.color.text_dark))
                colorTransitionPagerTitleView.setOnClickListener { viewPager.currentItem = index }
                return colorTransitionPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val linePagerIndicator = LinePagerIndicator(context)
                // The line height is given in dp and converted to pixels. Wrap-content mode makes
                // the underline as wide as the tab's text.
                linePagerIndicator.setLineHeight(DensityUtils.dpToPx(2F))
                linePagerIndicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT)
                linePagerIndicator.setColors(Color.parseColor("#ff5730"))
                return linePagerIndicator
            }
        }
        indicator.navigator = commonNavigator
        // This forwards the pager's scroll and selection events to the tab strip, so the underline
        // follows swipes.
        ViewPagerHelper.bind(indicator, viewPager)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
