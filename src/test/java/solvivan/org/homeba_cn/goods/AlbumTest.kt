/*
 * Tests the goods album reached from a feed card and from app links, its paging, and that its
 * tiles and links open goods screens. An album's goods are the goods_ids of a discover row on the
 * test server, so editing that array changes what the album pages through. Rows are checked by
 * their titles and the goods detail by its goodsTitle text.
 */
package solvivan.org.homeba_cn.goods

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.failLoadingMoreThenRetry
import solvivan.org.homeba_cn.list
import solvivan.org.homeba_cn.row
import solvivan.org.homeba_cn.rows
import solvivan.org.homeba_cn.settle
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.view.fragment.GoodsAlbumListFragment
import solvivan.org.homeba_cn.view.fragment.GoodsCollectionListFragment
import solvivan.org.homeba_cn.view.fragment.GoodsDetailFragment
import solvivan.org.homeba_cn.waitUntil

class AlbumTest : GoodsTest() {

    @Test
    fun theFeedsGoodsCardOpensItsAlbumWhoseTilesOpenTheirGoods() {
        val feed = home.getActivityContext().list()
        waitUntil { feed.rows().size == 8 }
        settle()
        // Feed row 3 is expected to be the goods card; its more link opens the album.
        feed.row(3).findViewById<View>(R.id.tvMoreGoods).performClick()
        assertTrue(top() is GoodsAlbumListFragment)
        assertEquals("商品专辑", text(R.id.title))
        val album = top().list()
        // The titles must arrive in this order, which the tile click below relies on.
        waitUntil { titles(album) == listOf("橡木餐桌", "布艺沙发", "藤编吊灯") }
        album.row(1).performClick()
        // Tile 1 is 布艺沙发, so its detail must show that title.
        waitUntil { top() is GoodsDetailFragment && text(R.id.goodsTitle) == "布艺沙发" }
    }

    @Test
    fun anAlbumComesByPageAndAFailedPageIsAskedForAgain() {
        // Discover 2's goods ids are padded with goods 1 up to 12, so the album needs a second
        // page after the first 10.
        val ids = server.byId("discovers", 2)!!.getAsJsonArray("goods_ids")
        repeat(12 - ids.size()) { ids.add(1) }
        Navigator.openUrlSchema(home.getActivityContext(), "app-link.example://goods_list?id=2")
        val album = top().list()
        waitUntil { album.rows().size == 10 }
        settle()
        album.failLoadingMoreThenRetry(server.url)
        waitUntil { album.rows().size == 12 }
    }

    @Test
    fun goodsLinksOpenTheirScreens() {
        // Each link must push the screen paired with it, so three screens end up stacked.
        for ((url, page) in listOf("goods?id=4" to GoodsDetailFragment::class.java,
                "goods_list?id=2" to GoodsAlbumListFragment::class.java,
                "goods_collections" to GoodsCollectionListFragment::class.java)) {
            Navigator.openUrlSchema(home.getActivityContext(), "app-link.example://$url")
            assertTrue(page.isInstance(top()))
        }
        // The first back returns from the collection list to the album, whose 3 titles are waited
        // on; the second returns to goods 4's detail.
        home.onBackPressed()
        waitUntil { titles(top().list()).size == 3 }
        home.onBackPressed()
        waitUntil { text(R.id.goodsTitle) == "羊毛地毯" }
    }
}
