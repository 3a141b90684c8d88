/*
 * Checks the three liked lists under the user tab, for scenes, share homes and magazines, against
 * likes made in the detail screens. Each list stays open while a detail is opened on top of it, so
 * the tests expect the list to follow like and unlike without being reopened. settle lets pending
 * work finish before rows are counted or a like is clicked. Paging is checked with twelve likes,
 * so a second page is needed beyond the first ten.
 */
package solvivan.org.homeba_cn.content

import android.view.View
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.failLoadingMoreThenRetry
import solvivan.org.homeba_cn.list
import solvivan.org.homeba_cn.openTab
import solvivan.org.homeba_cn.rows
import solvivan.org.homeba_cn.settle
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.view.fragment.MagazineCollectionListFragment
import solvivan.org.homeba_cn.view.fragment.SceneCollectionListFragment
import solvivan.org.homeba_cn.view.fragment.ShareHomeCollectionListFragment
import solvivan.org.homeba_cn.view.fragment.SignInFragment
import solvivan.org.homeba_cn.waitUntil

class LikesTest : ContentTest() {

    @Test
    fun myLikesListWhatILikedAndFollowLikesAndUnlikes() {
        // The user tab's view holds the entry rows and is reused after each back.
        val mine = home.openTab(R.id.tabUser).view!!
        mine.findViewById<View>(R.id.sceneCollection).performClick()
        // Opening a liked list while signed out leads to sign-in.
        assertTrue(top() is SignInFragment)
        home.onBackPressed()
        signIn()
        // Each triple holds the entry row, the list screen it must open, and how to open the
        // matching detail with id 1.
        for ((row, screen, open) in listOf(
                Triple(R.id.sceneCollection, SceneCollectionListFragment::class.java, { Navigator.openSceneDetail(page, 1) }),
                Triple(R.id.shareHomeCollection, ShareHomeCollectionListFragment::class.java, { Navigator.openShareHomeDetail(page, 1) }),
                Triple(R.id.magazineCollection, MagazineCollectionListFragment::class.java, { Navigator.openMagazine(page, 1) }))) {
            mine.findViewById<View>(row).performClick()
            assertTrue(screen.isInstance(top()))
            val list = top().list()
            settle()
            // Each list starts empty.
            assertEquals(0, list.rows().size)
            open()
            settle()
            // Like, unlike, like: the list underneath must gain, lose and regain the row, so each
            // item ends up liked.
            click(R.id.like)
            waitUntil { list.rows().size == 1 }
            click(R.id.like)
            waitUntil { list.rows().isEmpty() }
            click(R.id.like)
            waitUntil { list.rows().size == 1 }
            // Two backs close the detail and then the list.
            home.onBackPressed()
            home.onBackPressed()
        }
        // liked on the server: the lists show them
        assertEquals(3, server.list("likes").size)
        // Reopening each list loads it again, so its row now comes from the stored like.
        for (row in listOf(R.id.sceneCollection, R.id.shareHomeCollection, R.id.magazineCollection)) {
            mine.findViewById<View>(row).performClick()
            val list = top().list()
            waitUntil { list.rows().size == 1 }
            home.onBackPressed()
        }
    }

    @Test
    fun myLikedScenesAndMagazinesComeByPageAndAFailedPageIsAskedForAgain() {
        signIn()
        for ((type, row) in listOf("scene" to R.id.sceneCollection, "magazine" to R.id.magazineCollection)) {
            // Twelve likes of the same item and type, more than the 10 of the first page.
            repeat(12) { server.insert("likes", JsonObject().apply { addProperty("user_id", 1); addProperty("type", type); addProperty("type_id", 1) }) }
            home.openTab(R.id.tabUser).view!!.findViewById<View>(row).performClick()
            val list = top().list()
            waitUntil { list.rows().size == 10 }
            settle()
            // The failed page is asked for again, after which all 12 rows arrive.
            list.failLoadingMoreThenRetry(server.url)
            waitUntil { list.rows().size == 12 }
            home.onBackPressed()
        }
    }

    @Test
    fun unlikingInADetailOpenedAgainTakesItOffMyLikes() {
        signIn()
        // Only scenes and share homes are checked here.
        for ((row, open) in listOf(R.id.sceneCollection to { Navigator.openSceneDetail(page, 1) },
                R.id.shareHomeCollection to { Navigator.openShareHomeDetail(page, 1) })) {
            home.openTab(R.id.tabUser).view!!.findViewById<View>(row).performClick()
            val list = top().list()
            settle()
            // First pass likes (the list then has 1 row); second pass opens the detail again and
            // unlikes (0 rows).
            for (rows in listOf(1, 0)) {
                open()
                settle()
                click(R.id.like)
                waitUntil { list.rows().size == rows }
                // One back closes the detail so the list is on top for the next pass.
                home.onBackPressed()
            }
            // Closes the list before the next type's entry row is clicked.
            home.onBackPressed()
        }
    }
}
