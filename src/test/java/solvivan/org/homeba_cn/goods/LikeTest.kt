/*
 * Checks liking goods from the detail and the user's liked-goods list under the user tab, against
 * the server's goods_likes table. The liked list stays open underneath while Navigator pushes a
 * detail on top of it. This lets the tests check that the list follows each like or unlike made on
 * the detail. liked() goes by the drawable resource of the like icon.
 */
package solvivan.org.homeba_cn.goods

import android.view.View
import android.widget.ImageView
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.failLoadingMoreThenRetry
import solvivan.org.homeba_cn.list
import solvivan.org.homeba_cn.openTab
import solvivan.org.homeba_cn.rows
import solvivan.org.homeba_cn.settle
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.view.fragment.GoodsCollectionListFragment
import solvivan.org.homeba_cn.view.fragment.SignInFragment
import solvivan.org.homeba_cn.waitUntil

class LikeTest : GoodsTest() {

    /**
     * Robolectric records the resource a drawable was created from; the icon counts as liked only
     * when it is the highlighted resource.
     */
    private fun liked() = shadowOf((view(R.id.like) as ImageView).drawable).createdFromResId == R.drawable.icon_like_hil

    /**
     * Server likes as (user id, goods id) pairs.
     */
    private fun likes() = server.list("goods_likes").map { it["user_id"].asInt to it["goods_id"].asInt }

    @Test
    fun likingFromTheDetailIsKeptAndMyLikedGoodsFollow() {
        signIn()
        home.openTab(R.id.tabUser).view!!.findViewById<View>(R.id.goodsCollections).performClick()
        val mine = top() as GoodsCollectionListFragment
        // The liked list starts empty for the signed-in user.
        waitUntil { mine.view!!.findViewById<View>(R.id.emptyView).visibility == View.VISIBLE }
        Navigator.toGoodsDetail(mine, 1)
        waitUntil { text(R.id.goodsTitle) == "橡木餐桌" }
        click(R.id.like)
        // One tap adds one server row and one row in the list underneath, which hides its empty
        // view.
        waitUntil { liked() && mine.list().rows().size == 1 }
        assertEquals(listOf(1 to 1), likes())
        assertEquals(View.GONE, mine.view!!.findViewById<View>(R.id.emptyView).visibility)
        click(R.id.like)
        // A second tap unlikes: the server row and the list row both go.
        waitUntil { !liked() && mine.list().rows().isEmpty() }
        assertTrue(likes().isEmpty())
        click(R.id.like)
        waitUntil { likes().size == 1 }
        // opened again, the goods shows as liked; unliked there, it leaves my liked goods
        Navigator.toGoodsDetail(mine, 1)
        waitUntil { text(R.id.goodsTitle) == "橡木餐桌" && liked() }
        click(R.id.like)
        waitUntil { mine.list().rows().isEmpty() }
    }

    @Test
    fun myLikedGoodsComeByPageAndAFailedPageIsAskedForAgain() {
        // Twelve likes of the same goods, two more than the first page of ten.
        repeat(12) { server.insert("goods_likes", JsonObject().apply { addProperty("user_id", 1); addProperty("goods_id", 1) }) }
        signIn()
        home.openTab(R.id.tabUser).view!!.findViewById<View>(R.id.goodsCollections).performClick()
        val list = top().list()
        waitUntil { list.rows().size == 10 }
        settle()
        list.failLoadingMoreThenRetry(server.url)
        waitUntil { list.rows().size == 12 }
    }

    @Test
    fun likingAndMyLikedGoodsAskForSignInWhenSignedOut() {
        openGoods(0)
        click(R.id.like)
        assertTrue(top() is SignInFragment)
        // The first back leaves sign-in and the second leaves the detail, returning to the home
        // tabs.
        home.onBackPressed()
        home.onBackPressed()
        home.openTab(R.id.tabUser).view!!.findViewById<View>(R.id.goodsCollections).performClick()
        // The liked list also needs sign-in.
        assertTrue(top() is SignInFragment)
    }
}
