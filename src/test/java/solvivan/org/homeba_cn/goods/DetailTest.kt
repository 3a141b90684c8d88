/*
 * Checks the goods detail screen: the data it shows for a goods, the pages its "more" links and
 * pictures open, and how buying and adding to the cart change with the goods' sale status. Each
 * test reaches a detail through openGoods, which returns once the title has loaded. Waits then
 * cover sections that fill in later. Status changes are written to the server record before the
 * detail is opened.
 */
package solvivan.org.homeba_cn.goods

import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.list
import solvivan.org.homeba_cn.rows
import solvivan.org.homeba_cn.view.fragment.GoodsDetailMoreFragment
import solvivan.org.homeba_cn.view.fragment.PicturesFragment
import solvivan.org.homeba_cn.waitUntil

class DetailTest : GoodsTest() {

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as not shown.
     */
    private fun shown(id: Int) = view(id).visibility == View.VISIBLE

    @Test
    fun detailShowsTheGoodsItsStoryMetaScenesAndRelatedGoods() {
        val detail = openGoods(0)
        // These four sections appear only once their data arrives, so the test waits for all of
        // them together.
        waitUntil { listOf(R.id.designStoryContainer, R.id.goodsMetaContainer, R.id.sceneContainer, R.id.relatedGoodsContainer).all { shown(it) } }
        assertEquals(listOf("现货", "北欧风实木餐桌", "¥2599", "¥2999"),
            listOf(R.id.goodsSaleState, R.id.tvGoodsDesc, R.id.tvPrice, R.id.tvOriginalPrice).map { text(it) })
        // For goods 1, which is in stock, the original price shows, while the delivery date keeps
        // its space but is hidden.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), listOf(R.id.originalPriceContainer, R.id.tvDeliveryDate).map { view(it).visibility })
        assertEquals(2, (view(R.id.colorContainer) as ViewGroup).childCount)
        assertEquals("整块橡木，老师傅手工打磨。", text(R.id.tvDesignStoryContent))
        assertEquals(listOf("材质", "尺寸"), children(R.id.goodsMeta) { it.findViewById<android.widget.TextView>(R.id.tvName).text.toString() })
        assertTrue(text(R.id.tvFaqContent).startsWith("需要安装吗？\n送货上门并安装。"))
        assertEquals(2, (view(R.id.goodsSceneViewPager) as ViewPager).adapter!!.count)
        // Related goods appear in this order; the one without a price shows the price-pending text
        // instead of a figure.
        assertEquals(listOf("藤编吊灯", "羊毛地毯", "布艺沙发"), listOf(R.id.tvGoodsName1, R.id.tvGoodsName2, R.id.tvGoodsName3).map { text(it) })
        assertEquals(listOf("价格待定", "¥1299", "¥4599"), listOf(R.id.tvGoodsPrice1, R.id.tvGoodsPrice2, R.id.tvGoodsPrice3).map { text(it) })
        // the "more" links: story, meta, scene; each a list of pictures, the first two under a header
        for ((more, title, rows) in listOf(Triple(R.id.tvDesignStoryMore, "设计故事", 2), Triple(R.id.tvGoodsMetaMore, "商品描述", 1),
                Triple(R.id.tvGoodsSceneMore, "场景", 2))) {
            // Each link opens the more page with its title and the given number of picture rows;
            // back returns to the detail.
            click(more)
            assertTrue(top() is GoodsDetailMoreFragment)
            assertEquals(title, text(R.id.title))
            assertEquals(rows, top().list().rows().size)
            home.onBackPressed()
        }
        // a picture opens the viewer, a tap closes it
        click(R.id.ivDesignStory)
        // The viewer holds two pictures; tapping one closes it, and the very same detail instance
        // is on top again.
        assertTrue(top() is PicturesFragment)
        val pictures = view(R.id.viewPager) as ViewPager
        assertEquals(2, pictures.adapter!!.count)
        waitUntil { pictures.childCount > 0 }
        pictures.getChildAt(0).performClick()
        assertTrue(top() === detail)
        // a related goods opens its own detail
        click(R.id.goodsContainer2)
        // The related goods opens in a new detail fragment rather than reusing this one.
        waitUntil { top() !== detail && text(R.id.goodsTitle) == "羊毛地毯" }
    }

    @Test
    fun saleStatesFollowTheGoodsStatus() {
        signIn()
        // pre-sale: the delivery date shows
        openGoods(1)
        // Goods 1 in the list is on pre-sale: its price and delivery text show.
        assertEquals(listOf("预售", "¥4599", "30天内发货"), listOf(R.id.goodsSaleState, R.id.tvPrice, R.id.tvDeliveryDate).map { text(it) })
        // On pre-sale the original price is hidden, while the delivery date and buy action are
        // shown.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE, View.VISIBLE),
            listOf(R.id.originalPriceContainer, R.id.tvDeliveryDate, R.id.actionBuy).map { view(it).visibility })
        home.onBackPressed()
        // pre-sale without a price: no buying, nothing to add
        openGoods(2)
        // A goods without a price hides the buy action.
        assertEquals("价格待定", text(R.id.tvPrice))
        assertEquals(View.GONE, view(R.id.actionBuy).visibility)
        // Adding to the cart opens no dialog at all.
        click(R.id.tvAdd2cart)
        assertNull(ShadowDialog.getLatestDialog())
        home.onBackPressed()
        // off the shelf: sold-out tag, buying disabled
        server.byId("goods", 4)!!.addProperty("status", 3)
        openGoods(3)
        assertEquals("已下架", text(R.id.tvBuy))
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.tvAdd2cart, R.id.divider).map { view(it).visibility })
        // The sold-out tag is found by position: the second child of the content's first child.
        val soldOut = ((view(R.id.content) as LinearLayout).getChildAt(0) as ViewGroup).getChildAt(1)
        assertEquals(View.VISIBLE, soldOut.visibility)
        // Buy, now labelled as off the shelf, opens no dialog.
        click(R.id.tvBuy)
        assertNull(ShadowDialog.getLatestDialog())
    }
}
