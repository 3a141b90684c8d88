package solvivan.org.homeba_cn

import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import solvivan.org.homeba_cn.data.domain.Goods
import solvivan.org.homeba_cn.data.domain.ShareHome
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.base.SupportFragment
import solvivan.org.homeba_cn.view.fragment.AccountSettingFragment
import solvivan.org.homeba_cn.view.fragment.GiftFragment
import solvivan.org.homeba_cn.view.fragment.SignInFragment
import solvivan.org.homeba_cn.view.fragment.UserInfoFragment
import solvivan.org.homeba_cn.view.widgets.MBanner.MBanner

class TabsTest : StandInTest() {

    /**
     * Starts a new HomeActivity on every call, then opens the tab with this id.
     */
    private fun tab(id: Int) = start(HomeActivity::class.java).openTab(id)

    @Test
    fun theGoodsTabShowsGoodsInTwoColumns() {
        val list = tab(R.id.tabGoods).list()
        waitUntil { list.rows().size == 4 }
        // The goods grid uses 2 columns.
        assertEquals(2, (list.layoutManager as GridLayoutManager).spanCount)
        val oak = list.row(0)
        assertEquals(listOf("橡木餐桌", "北欧风实木餐桌", "¥2599", "¥2999"),
            listOf(R.id.tvTitle, R.id.tvDesc, R.id.tvPrice, R.id.tvOriginalPrice).map { oak.text(it) })
        // the original price is struck out only where it differs; a price of 0 is not known yet
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE, View.INVISIBLE),
            (0..2).map { list.row(it).findViewById<View>(R.id.originalPriceContainer).visibility })
        // Row 2 has a price of 0, so its price shows as not yet set, and its original price is
        // hidden as well.
        assertEquals("价格待定", list.row(2).text(R.id.tvPrice))
    }

    /** a tab with 12 items: page 2 comes at the list's end, then no more; a pull brings page 1 anew */
    private fun pages(tabId: Int, collection: String, rename: String, title: (Any) -> String?) {
        val first = server.list(collection)[0]
        repeat(12 - server.list(collection).size) { server.insert(collection, first.deepCopy()) }
        val tab = tab(tabId)
        val list = tab.list()
        // Page 1 holds 10; the failed load-more and its retry bring the last 2.
        waitUntil { list.rows().size == 10 }
        list.failLoadingMoreThenRetry(server.url)
        waitUntil { list.rows().size == 12 }
        settle()
        // Counts the requests so far: scrolling to the end after the last page must send none.
        val asked = server.requests.size
        list.scrollToEnd()
        settle()
        assertEquals(asked, server.requests.size)
        // The new title is meant to reach the list only through the pull's reload of page 1.
        first.addProperty("title", rename)
        list.row(0)
        pull(tab.view!!.findViewById(R.id.swipeRefresh))
        // title casts the first row to the tab's item type and reads its title.
        waitUntil { title(list.rows()[0]) == rename }
    }

    @Test
    fun theGoodsTabLoadsMoreAndRefreshes() {
        pages(R.id.tabGoods, "goods", "胡桃木餐桌") { (it as Goods).title }
    }

    @Test
    fun theShareHomesTabShowsItsBannerAndShareHomes() {
        val list = tab(R.id.tabShareHome).list()
        // The adapter holds more items than the 3 share homes; its first item view holds the
        // MBanner.
        waitUntil { list.rows().size == 3 && list.adapter!!.itemCount > 3 }
        assertTrue((list.row(0) as ViewGroup).getChildAt(0) is MBanner<*>)
        val picture = list.row(1)
        assertEquals(listOf("北欧小家", "90㎡ 两室一厅"), listOf(R.id.tvShareHomeTitle, R.id.tvShareHomeSubTitle).map { picture.text(it) })
        // Row 1 shows a cover and no video; row 2 shows a video and no cover.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.shareHomeCover, R.id.video).map { picture.findViewById<View>(it).visibility })
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(R.id.shareHomeCover, R.id.video).map { list.row(2).findViewById<View>(it).visibility })
    }

    @Test
    fun theShareHomesTabLoadsMoreAndRefreshes() {
        pages(R.id.tabShareHome, "share_homes", "南方的家") { (it as ShareHome).title }
    }

    @Test
    fun mineOffersSignInThenShowsTheUser() {
        val mine = tab(R.id.tabUser)
        val view = mine.view!!
        // Signed out, the header offers sign-in, and tapping it opens SignInFragment.
        assertEquals("登录 / 注册", view.text(R.id.tvNickName))
        view.findViewById<View>(R.id.userHeader).performClick()
        assertTrue(SupportFragment.topFragment(mine.fragmentManager!!) is SignInFragment)
        mine.activity!!.onBackPressed()
        signIn()
        // After signIn the nickname is asserted without waiting, while the avatar loads later, so
        // the test waits for a drawable wider than 1.
        assertEquals("小巴", view.text(R.id.tvNickName))
        waitUntil { (view.findViewById<ImageView>(R.id.ivAvatar).drawable?.intrinsicWidth ?: 0) > 1 }
        // the header and the rows open the account screens
        for ((id, page) in listOf(R.id.userHeader to UserInfoFragment::class.java, R.id.gift to GiftFragment::class.java,
                R.id.setting to AccountSettingFragment::class.java)) {
            view.findViewById<View>(id).performClick()
            // Each click must put the expected fragment on top; going back pops it before the next
            // row is tried.
            assertTrue(page.isInstance(SupportFragment.topFragment(mine.fragmentManager!!)))
            mine.activity!!.onBackPressed()
        }
    }
}
