package solvivan.org.homeba_cn

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import solvivan.org.homeba_cn.data.domain.Discovery
import solvivan.org.homeba_cn.data.net.UrlManager
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.base.SupportFragment
import solvivan.org.homeba_cn.view.fragment.ShareHomeListFragment
import solvivan.org.homeba_cn.view.fragment.SignInFragment
import solvivan.org.homeba_cn.view.widgets.MBanner.MBanner

class FeedTest : StandInTest() {

    private lateinit var home: HomeActivity

    /**
     * Opens the home screen, waits for the given number of feed rows, then lets pending work
     * finish.
     */
    private fun feed(rows: Int): RecyclerView {
        home = start(HomeActivity::class.java)
        val list = home.getActivityContext().list()
        waitUntil { list.rows().size == rows }
        // the feed is asked for twice on start (autoRefresh calls the refresh listener too)
        settle()
        return list
    }

    private fun types(list: RecyclerView) = list.rows().map { (it as Discovery).itemType }

    /**
     * Adds a magazine card with the given date to the server's discovers.
     */
    private fun discover(id: Int, date: String) = server.insert("discovers", JsonObject().apply {
        addProperty("type", "magazine")
        addProperty("title", "杂志 $id")
        addProperty("released_at", date)
        addProperty("week", "星期五")
        addProperty("magazine_id", 1)
    })

    @Test
    fun theFeedShowsItsBannerAndDatedCardsOfFourKinds() {
        val list = feed(8)
        // newest day first; 4 = date header, 0 share home, 1 goods, 2 scene, 3 magazine
        assertEquals(listOf(4, 0, 1, 4, 2, 3, 4, 0), types(list))
        // row(0) is the banner, so row(i) is the item at types index i - 1.
        val date = list.row(1)
        assertEquals(listOf("21/09/17", "星期四"), listOf(date.text(R.id.tvDate), date.text(R.id.tvWeek)))
        val picture = list.row(2)
        assertEquals("北欧小家", picture.text(R.id.tvShareHomeTitle))
        assertEquals(2, picture.findViewById<ViewGroup>(R.id.tagsContainer).childCount)
        assertEquals(View.GONE, picture.findViewById<View>(R.id.video).visibility)
        val goods = list.row(3)
        assertEquals(listOf("橡木餐桌", "¥2999", "布艺沙发", "¥4599", "藤编吊灯", "价格待定"),
            listOf(R.id.tvGoodsName1, R.id.tvGoodsPrice1, R.id.tvGoodsName2, R.id.tvGoodsPrice2, R.id.tvGoodsName3,
                R.id.tvGoodsPrice3).map { goods.text(it) })
        val scene = list.row(5)
        assertEquals(listOf("客厅/北欧", "客厅改造"), listOf(scene.text(R.id.tvTags), scene.text(R.id.tvTitle)))
        assertEquals("#软装 #秋季 ", list.row(6).text(R.id.tvMagazineTags))
        val video = list.row(8)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.video, R.id.shareHomeCover).map { video.findViewById<View>(it).visibility })
        // the banner above: its first picture links to the share homes
        val banner = (list.row(0) as ViewGroup).getChildAt(0) as MBanner<*>
        val pager = banner.findViewById<ViewPager>(R.id.bannerViewPager)
        (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.left == pager.scrollX }.performClick()
        assertTrue(home.getActivityContext() is ShareHomeListFragment)
    }

    @Test
    fun pullingDownLoadsTheFirstPageAgain() {
        val list = feed(8)
        // Newer than every card, so it opens a new date group at the top.
        discover(10, "2017-09-22")
        // the goods card, drawn with three goods, now has one
        server.byId("discovers", 2)!!.add("goods_ids", JsonArray().apply { add(1) })
        pull(home.getActivityContext().view!!.findViewById(R.id.swipeRefresh))
        // Two more rows: the new date header and its magazine card.
        waitUntil { list.rows().size == 10 }
        assertEquals(listOf(4, 3, 4, 0), types(list).take(4))
        // The goods card moves from row 3 to row 5, behind the two new rows.
        val goods = list.row(5)
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE, View.INVISIBLE),
            listOf(R.id.goodsContainer1, R.id.goodsContainer2, R.id.goodsContainer3).map { goods.findViewById<View>(it).visibility })
    }

    /** a canvas that keeps the shift in force and the bounds of each path drawn on it */
    private class Paths : Canvas() {
        val drawn = ArrayList<Pair<PointF, RectF>>()
        /**
         * One shift per save level. The first is the unsaved origin.
         */
        private val shifts = arrayListOf(PointF())
        override fun getSaveCount() = shifts.size
        /**
         * Returns the count before saving, as Canvas.save does, and copies the current shift.
         */
        override fun save() = shifts.size.also { shifts.add(PointF(shifts.last().x, shifts.last().y)) }
        override fun restoreToCount(saveCount: Int) { while (shifts.size > saveCount) shifts.removeAt(shifts.size - 1) }
        override fun translate(dx: Float, dy: Float) = shifts.last().offset(dx, dy)
        override fun drawPath(path: Path, paint: Paint) {
            drawn.add(PointF(shifts.last().x, shifts.last().y) to RectF().apply { path.computeBounds(this, true) })
        }
    }

    @Test
    fun theSceneCardsBeforeAfterBarsLeanAndStandApartAtTheirAngle() {
        val canvas = Paths()
        feed(8).row(5).findViewById<View>(R.id.beforeAfterView).draw(canvas)
        // the style: bars 12dp long, set 2dp apart each way at 60°
        val (length, apart) = listOf(12f, 2f).map { it * home.resources.displayMetrics.density }
        // At density 2 the length is 24px and apart is 4px. That gives shifts (-2, -3.46) and (2,
        // 3.46), and heights of 12.
        val (first, second) = canvas.drawn
        assertArrayEquals(floatArrayOf(-apart / 2, -apart * 0.866f, apart / 2, apart * 0.866f),
            floatArrayOf(first.first.x, first.first.y, second.first.x, second.first.y), 0.01f)
        // square to that angle each bar leans 30° from level: it rises half its length
        assertArrayEquals(floatArrayOf(length / 2, length / 2), floatArrayOf(first.second.height(), second.second.height()), 0.01f)
    }

    @Test
    fun theBannerSwitchesOnFromItsLastPictureToTheFirst() {
        val banner = (feed(8).row(0) as ViewGroup).getChildAt(0) as MBanner<*>
        val pager = banner.findViewById<ViewPager>(R.id.bannerViewPager)
        // on the second and last picture; the loop starts as a shown window starts it (here its window counts as gone)
        pager.setCurrentItem(2, false)
        val selected = ArrayList<Int>()
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) { selected.add(position) }
        })
        banner.start()
        // Matches the 4000 ms auto-switch interval.
        idleFor(4000)
        // forward to the copy of the first picture, which hands over to the first, not back over the pictures
        assertTrue(3 in selected)
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun loadingMoreGoesOnToTheLastPageThenStops() {
        (10..17).forEach { discover(it, "2017-09-18") }
        // page 1: 10 cards under 4 dates
        val list = feed(14)
        list.scrollToEnd()
        // page 2: 3 more cards of the same last date, no new header
        waitUntil { list.rows().size == 17 }
        assertEquals(4, types(list).count { it == 4 })
        settle()
        // Counts feed page requests before the second scroll. The count must not grow.
        val asked = server.requests.count { it == "GET api/discovers/new_list" }
        list.scrollToEnd()
        settle()
        assertEquals(asked, server.requests.count { it == "GET api/discovers/new_list" })
        // no load-more row left: banner, cards
        assertEquals(1 + 17, list.adapter!!.itemCount)
    }

    @Test
    fun aFailedLoadShowsTheErrorViewAndRetryLoadsAgain() {
        // Nothing is expected to answer on port 1 of the local host, so the first load fails.
        UrlManager.setHosts(listOf("http://127.0.0.1:1/api/"))
        home = start(HomeActivity::class.java)
        val feed = home.getActivityContext().view!!
        waitUntil { feed.findViewById<View>(R.id.errorView).visibility == View.VISIBLE }
        // Points back at the working server before retrying.
        UrlManager.setHosts(listOf(server.url))
        feed.findViewById<View>(R.id.tvRetry).performClick()
        waitUntil { feed.findViewById<RecyclerView>(R.id.recyclerView).rows().size == 8 }
        assertEquals(View.GONE, feed.findViewById<View>(R.id.errorView).visibility)
    }

    @Test
    fun messagesAndCartAskForSignInWhenSignedOut() {
        home = start(HomeActivity::class.java)
        // on the feed and on the goods tab
        for (tab in listOf(R.id.tabDiscovery, R.id.tabGoods)) for (button in listOf(R.id.ivMsg, R.id.shoppingCart)) {
            home.openTab(tab).view!!.findViewById<View>(button).performClick()
            // Each button opens the sign-in screen, and back closes it before the next button.
            assertTrue(SupportFragment.topFragment(home.supportFragmentManager) is SignInFragment)
            home.onBackPressed()
        }
    }
}
