/*
 * Checks the category screens: the category list opened from the goods tab, then a pager with one
 * goods list per category and a title indicator that tracks the current page. openCategory taps a
 * category and returns the pager. page() from GoodsTest waits for a page's fragment and returns
 * its list. swipe moves the pager by a fake drag and then settles. The second test grows one
 * category beyond a page to check loading more, the stop at the end, and pull-to-refresh.
 */
package solvivan.org.homeba_cn.goods

import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.failLoadingMoreThenRetry
import solvivan.org.homeba_cn.list
import solvivan.org.homeba_cn.openTab
import solvivan.org.homeba_cn.pull
import solvivan.org.homeba_cn.row
import solvivan.org.homeba_cn.rows
import solvivan.org.homeba_cn.scrollToEnd
import solvivan.org.homeba_cn.settle
import solvivan.org.homeba_cn.view.fragment.GoodsCategoryFragment
import solvivan.org.homeba_cn.view.fragment.GoodsCategoryListFragment
import solvivan.org.homeba_cn.waitUntil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class CategoryTest : GoodsTest() {

    /** the goods tab's "category" opens the categories; a tap on one opens its goods */
    private fun openCategory(index: Int): ViewPager {
        home.openTab(R.id.tabGoods).view!!.findViewById<View>(R.id.goodsCategory).performClick()
        assertTrue(top() is GoodsCategoryFragment)
        val categories = top().list()
        waitUntil { categories.rows().size == 3 }
        categories.row(index).performClick()
        assertTrue(top() is GoodsCategoryListFragment)
        return view(R.id.viewPager) as ViewPager
    }

    /**
     * Collects the indicator's title views depth-first in child order, so the list follows the tab
     * order; any other view adds nothing.
     */
    private fun titleViews(root: View): List<SimplePagerTitleView> = when (root) {
        is SimplePagerTitleView -> listOf(root)
        is ViewGroup -> (0 until root.childCount).flatMap { titleViews(root.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * A fake drag must begin before fakeDragBy and end before the pager snaps to a page.
     */
    private fun swipe(pager: ViewPager, dx: Float) {
        pager.beginFakeDrag()
        pager.fakeDragBy(dx)
        pager.endFakeDrag()
        settle()
    }

    @Test
    fun aCategoryOpensAtItsPageAndTheIndicatorFollowsSwipes() {
        val pager = openCategory(1)
        val titles = titleViews(view(R.id.indicator))
        // Three categories; opening index 1 starts the pager on its page and gives only that title
        // the selected colour.
        assertEquals(listOf("餐厅", "客厅", "卧室"), titles.map { it.text.toString() })
        val selected = home.resources.getColor(R.color.text_dark)
        assertEquals(listOf(false, true, false), titles.map { it.currentTextColor == selected })
        assertEquals(1, pager.currentItem)
        waitUntil { titles(page(pager, 1)) == listOf("布艺沙发", "羊毛地毯") }
        // A drag of 60% of the width to the right moves back one page, from 1 to 0, and the
        // highlight follows.
        swipe(pager, pager.width * 0.6f)
        assertEquals(0, pager.currentItem)
        assertEquals(listOf(true, false, false), titles.map { it.currentTextColor == selected })
        waitUntil { titles(page(pager, 0)) == listOf("橡木餐桌", "藤编吊灯", "羊毛地毯") }
        // Tapping a title jumps straight to its page.
        titles[2].performClick()
        assertEquals(2, pager.currentItem)
    }

    @Test
    fun aCategoryPageLoadsMoreAtItsEndThenStopsAndRefreshes() {
        // Ten copies of goods 1 join category 2's two goods, making twelve, two beyond a page of
        // ten.
        val ids = server.byId("categories", 2)!!.getAsJsonArray("goods_ids")
        repeat(10) { ids.add(server.insert("goods", server.byId("goods", 1)!!.deepCopy())["id"]) }
        val list = page(openCategory(1), 1)
        waitUntil { list.rows().size == 10 }
        // the page is asked for twice on start (its load and the pull it starts)
        settle()
        list.failLoadingMoreThenRetry(server.url)
        waitUntil { list.rows().size == 12 }
        settle()
        // Once everything is loaded, scrolling to the end sends no further request.
        val asked = server.requests.size
        list.scrollToEnd()
        settle()
        assertEquals(asked, server.requests.size)
        // The renamed title shows only after a pull on the list's parent view reloads the page.
        server.byId("goods", 2)!!.addProperty("title", "新沙发")
        list.row(0)
        pull(list.parent as View)
        waitUntil { titles(list)[0] == "新沙发" }
    }
}
