/*
 * Opens the magazine, scene and share home detail screens from feed cards, the share home tab, app
 * links and Navigator. It checks their headers, likes, cart actions, read counts and share
 * statistics against the test server. Each test waits on the detail's RecyclerView, whose row 0 is
 * the header, before reading views in it. Actions that need an account first open SignInFragment;
 * the tests go back, call signIn and repeat the action. Dialogs are read through ShadowDialog's
 * latest dialog, which is the one opened by the click just before.
 */
package solvivan.org.homeba_cn.content

import android.content.DialogInterface
import android.support.design.widget.BottomSheetDialog
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import com.google.gson.JsonObject
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Goods
import solvivan.org.homeba_cn.idleFor
import solvivan.org.homeba_cn.list
import solvivan.org.homeba_cn.openTab
import solvivan.org.homeba_cn.pull
import solvivan.org.homeba_cn.row
import solvivan.org.homeba_cn.rows
import solvivan.org.homeba_cn.text
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.view.fragment.CommentsFragment
import solvivan.org.homeba_cn.view.fragment.MagazineDetailFragment
import solvivan.org.homeba_cn.view.fragment.SceneDetailFragment
import solvivan.org.homeba_cn.view.fragment.SceneListFragment
import solvivan.org.homeba_cn.view.fragment.ShareHomeDetailFragment
import solvivan.org.homeba_cn.view.fragment.SignInFragment
import solvivan.org.homeba_cn.waitUntil

class DetailTest : ContentTest() {

    @Test
    fun aMagazineCardOpensTheMagazineToLikeAndComment() {
        // Feed row 6 is expected to be the card of magazine 1.
        feed().row(6).performClick()
        assertTrue(top() is MagazineDetailFragment)
        val header = top().list().row(0)
        // The header is filled after the detail loads, so its title is polled.
        waitUntil { header.text(R.id.tvTitle) == "秋天的软装" }
        assertEquals("#软装 #秋季 ", header.text(R.id.tvTags))
        // For this magazine the related-magazines heading is hidden; the video magazine below
        // shows it.
        assertEquals(View.GONE, header.findViewById<View>(R.id.suggestTitle).visibility)
        click(R.id.like)
        // Liking while signed out opens sign-in.
        assertTrue(top() is SignInFragment)
        home.onBackPressed()
        signIn()
        click(R.id.like)
        waitToast("已喜欢")
        // The same button toggles: one click adds a likes row, the next removes it.
        assertEquals(1, server.list("likes").size)
        click(R.id.like)
        waitToast("已取消喜欢")
        assertTrue(server.list("likes").isEmpty())
        click(R.id.tvComment)
        assertTrue(top() is CommentsFragment)
    }

    @Test
    fun aVideoMagazineLinkPlaysInTheHeaderAndListsRelatedMagazines() {
        // A second magazine, id 2 after the existing magazine 1, with a video instead of a
        // picture.
        server.insert("magazines", JsonObject().apply {
            addProperty("title", "会动的家")
            addProperty("picture_type", "video")
            addProperty("video_url", server.host + "video/m2.mp4")
            addProperty("content", "<p>看视频</p>")
        })
        Navigator.openUrlSchema(page, "app-link.example://magazine?id=2")
        val list = top().list()
        // One row is the header alone; waiting for the video view as well makes sure the video
        // part has been added to it.
        waitUntil { list.rows().size == 1 && list.row(0).findViewById<View>(R.id.video) != null }
        // the video above the magazine's header, both in the list's header
        val header = list.row(0)
        // In video mode the picture and the tags are hidden while the related-magazines heading
        // shows.
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), listOf(R.id.iv, R.id.tvTags, R.id.suggestTitle)
            .map { header.findViewById<View>(it).visibility })
        // Row 1, below the header, is a related magazine that opens magazine 1.
        list.row(1).performClick()
        assertTrue(top() is MagazineDetailFragment && top().arguments!!.getInt("id") == 1)
    }

    @Test
    fun aSceneCardOpensTheSceneWhoseGoodsAllGoIntoTheCart() {
        signIn()
        // Feed row 5 is expected to be the scene card.
        feed().row(5).performClick()
        assertTrue(top() is SceneDetailFragment)
        val list = top().list()
        // rows() yields the three Goods; row(0) is the header and row(4) the footer with the cart
        // controls.
        waitUntil { list.rows().size == 3 }
        assertEquals(listOf("橡木餐桌", "布艺沙发", "羊毛地毯"), list.rows().map { (it as Goods).title })
        val header = list.row(0)
        waitUntil { header.text(R.id.tvTitle) == "客厅改造" }
        assertEquals(2, header.findViewById<ViewGroup>(R.id.tagsContainer).childCount)
        // the after picture comes in, then the switcher goes back to before
        val pager = header.findViewById<ViewPager>(R.id.viewPager)
        // idleFor(100) lets time pass between checks until the pager has moved to page 1.
        waitUntil { idleFor(100); pager.currentItem == 1 }
        header.findViewById<View>(R.id.switcher).performClick()
        // The switcher moves the pager synchronously, so no wait is needed.
        assertEquals(0, pager.currentItem)
        list.row(4).findViewById<View>(R.id.tvAddAll2Cart).performClick()
        // Both the dialog and a badge of 3 must appear; 3 is the number of cart rows, while their
        // counts add up to 4.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true && list.row(4).text(R.id.tvCartCount) == "3" }
        clickInDialog("知道了")
        // Each scene goods has one cart row, goods 1 with count 2.
        assertEquals(listOf(1 to 2, 2 to 1, 4 to 1), server.list("carts").map { it["goods_id"].asInt to it["count"].asInt })
    }

    @Test
    fun aSceneGoodsOpensTheAddToCartDialog() {
        Navigator.openSceneDetail(page, 1)
        val list = top().list()
        waitUntil { list.rows().size == 3 }
        // Row 1 is the first goods; its add button needs an account.
        list.row(1).findViewById<View>(R.id.add2cart).performClick()
        assertTrue(top() is SignInFragment)
        home.onBackPressed()
        signIn()
        list.row(1).findViewById<View>(R.id.add2cart).performClick()
        // The dialog is shown before its content is filled, so the poll waits for the title view.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.preTitle) != null }
        assertEquals("橡木餐桌", dialogText(R.id.preTitle))
        val colors = inDialog<ViewGroup>(R.id.preColorContainer)
        assertEquals(2, colors.childCount)
        colors.getChildAt(1).performClick()
        inDialog<View>(R.id.prePlus).performClick()
        assertEquals(listOf("2", "¥5198"), listOf(R.id.preCount, R.id.preBuyPrice).map { dialogText(it) })
        inDialog<View>(R.id.preActionBuy).performClick()
        waitToast("已加入购物车")
        // The last cart row stores the chosen second colour's id 12 and the count 2 from the
        // dialog.
        assertEquals(listOf(12, 2), server.list("carts").last().let { listOf(it["color_id"].asInt, it["count"].asInt) })
    }

    @Test
    fun aSceneGoodsWithoutColoursGoesIntoTheCartDialogAndOut() {
        // Goods 4 loses its colours on the server, so the dialog has no colour to choose.
        server.byId("goods", 4)!!.remove("colors")
        signIn()
        Navigator.openSceneDetail(page, 1)
        val list = top().list()
        waitUntil { list.rows().size == 3 }
        // Row 3 is goods 4.
        list.row(3).findViewById<View>(R.id.add2cart).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.preTitle) != null }
        assertEquals(listOf("羊毛地毯", "0"), listOf(dialogText(R.id.preTitle), inDialog<ViewGroup>(R.id.preColorContainer).childCount.toString()))
        inDialog<View>(R.id.preActionBuy).performClick()
        // Buying without any colour still closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun deletingWhatTheScenesEmptyBadgeMissedKeepsItEmpty() {
        // Cart row 1 is removed so the user starts with an empty cart and a blank badge.
        server.remove("carts", server.byId("carts", 1)!!)
        signIn()
        Navigator.openSceneDetail(page, 1)
        val list = top().list()
        waitUntil { list.rows().size == 3 }
        assertEquals("", list.row(4).text(R.id.tvCartCount))
        // added on another device
        server.insert("carts", JsonObject().apply {
            addProperty("user_id", 1)
            addProperty("goods_id", 4)
            addProperty("color_id", 41)
            addProperty("count", 1)
        })
        // The row is added after the scene loaded, so the badge does not know it; the cart screen
        // loads it from the server.
        list.row(4).findViewById<View>(R.id.cartContainer).performClick()
        val cart = top().list()
        waitUntil { cart.rows().size == 1 }
        cart.row(0).findViewById<View>(R.id.tvDelete).performClick()
        // an error no subscriber takes would end the app
        val crashes = ArrayList<Throwable>()
        // Collected so the assertion below can report such errors; cleared in finally so other
        // tests keep the default handler.
        RxJavaPlugins.setErrorHandler { crashes.add(it) }
        try {
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            waitUntil { cart.rows().isEmpty() }
        } finally {
            RxJavaPlugins.setErrorHandler(null)
        }
        // An empty list means the delete finished without any unhandled Rx error.
        assertEquals(emptyList<Throwable>(), crashes)
        home.onBackPressed()
        // Back on the scene, the badge that never showed the row added elsewhere stays blank after
        // that row is deleted.
        assertEquals("", list.row(4).text(R.id.tvCartCount))
    }

    @Test
    fun theFeedsMoreScenesListsScenesThatOpenTheirDetail() {
        // tvSceneMore sits on the scene card in feed row 5.
        feed().row(5).findViewById<View>(R.id.tvSceneMore).performClick()
        assertTrue(top() is SceneListFragment)
        val list = top().list()
        waitUntil { list.rows().size == 1 }
        // The scene's tags are shown joined by a slash.
        assertEquals("客厅/北欧", list.row(0).text(R.id.tvTags))
        list.row(0).performClick()
        assertTrue(top() is SceneDetailFragment)
    }

    @Test
    fun aShareHomeOfTheTabShowsPicturesWithTextAndCountsReads() {
        // openTab switches to the share home tab and its fragment's list is read.
        val tab = home.openTab(R.id.tabShareHome).list()
        waitUntil { tab.rows().size == 3 }
        // The second share home of the tab, titled 北欧小家.
        tab.row(1).performClick()
        assertTrue(top() is ShareHomeDetailFragment)
        val list = top().list()
        waitUntil { list.rows().size == 2 }
        val header = list.row(0)
        // The date shows month-day on one line and the year on the next.
        assertEquals(listOf("北欧小家", "09-18\n2017"), listOf(R.id.tvShareHomeTitle, R.id.tvDate).map { header.text(it) })
        assertEquals(2, header.findViewById<ViewGroup>(R.id.tvTags).childCount)
        // Rows 1 and 2 are the two text sections; row 3 is the footer with the read count.
        assertEquals(listOf("朝南的客厅", "原木的餐桌"), (1..2).map { list.row(it).text(R.id.tvShareHomeDetailContent) })
        assertEquals("121次阅读", list.row(3).text(R.id.tvShareHomeDetailCount))
        assertEquals("1", text(R.id.tvComment))
        list.row(0)
        // Pulling to refresh loads the detail again, which counts one more read, 121 to 122.
        pull(top().view!!.findViewById(R.id.swipeRefresh))
        waitUntil { list.row(3).text(R.id.tvShareHomeDetailCount) == "122次阅读" }
        signIn()
        click(R.id.like)
        // The like is checked on the server by polling its likes table.
        waitUntil { server.list("likes").size == 1 }
    }

    @Test
    fun aVideoShareHomeShowsItsVideoInTheHeaderUnderTheTitleBar() {
        Navigator.openUrlSchema(page, "app-link.example://share_home?id=2")
        val list = top().list()
        waitUntil { list.row(0).findViewById<View>(R.id.video) != null }
        // A negative translationY means the title bar is moved up from its place over the video
        // header.
        assertTrue(top().view!!.findViewById<View>(R.id.titleBar).translationY < 0)
        assertEquals(View.GONE, list.row(0).findViewById<View>(R.id.placeHolder).visibility)
    }

    @Test
    fun sharingTheDetailPagesCountsEachShare() {
        // Each pair names the statistics type the server row must carry and opens the matching
        // detail for id 1.
        for ((type, open) in listOf<Pair<String, () -> Unit>>("scene" to { Navigator.openSceneDetail(page, 1) },
                "share_home" to { Navigator.openShareHomeDetail(page, 1) }, "magazine" to { Navigator.openMagazine(page, 1) })) {
            open()
            // The click is inside the poll, so it repeats until the bottom sheet is showing, in
            // case a click before the detail is ready opens nothing.
            waitUntil { click(R.id.share); (ShadowDialog.getLatestDialog() as? BottomSheetDialog)?.isShowing == true }
            inDialog<View>(R.id.shareWechat).performClick()
            // One statistics row of the detail's type and id 1 must reach the server.
            waitUntil { server.list("statistics").any { it["type"].asString == type && it["type_id"].asInt == 1 } }
            // One back closes the detail so the next pass starts from page again.
            home.onBackPressed()
        }
    }
}
