/*
 * Robolectric tests of the home screen, run against the server the base class provides, whose
 * tables and request log the tests read and change. They check that switching tabs keeps the same
 * fragments and sends no new requests, and that a new home fetches again. They also check that the
 * message dot follows unread messages, and that a notification link is routed through HomeActivity
 * on both cold and warm starts.
 */
package solvivan.org.homeba_cn

import android.content.Intent
import android.os.Bundle
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.activity.XiaoMiActivity
import solvivan.org.homeba_cn.view.fragment.DiscoveryFragment
import solvivan.org.homeba_cn.view.fragment.GoodsListFragment
import solvivan.org.homeba_cn.view.fragment.ShareHomeListFragment
import solvivan.org.homeba_cn.view.fragment.UserFragment

class HomeTest : StandInTest() {

    /**
     * The tab order matches the fragment classes asserted below; badges uses only the first two.
     */
    private val tabs = listOf(R.id.tabDiscovery, R.id.tabGoods, R.id.tabShareHome, R.id.tabUser)

    @Test
    fun homeHasFourTabsThatKeepTheirStateWhenSwitched() {
        val home = start(HomeActivity::class.java)
        // Opening every tab once creates all four fragments in this order.
        val shown = tabs.map { home.openTab(it) }
        assertEquals(listOf(DiscoveryFragment::class, GoodsListFragment::class, ShareHomeListFragment::class, UserFragment::class),
            shown.map { it::class })
        // Only the first three tabs hold lists, so the user tab is not waited on.
        waitUntil { shown.take(3).all { it.list().rows().isNotEmpty() } }
        settle()
        // The request count after everything has loaded and settled; switching tabs must not raise
        // it.
        val asked = server.requests.size
        val views = shown.map { it.view }
        // switching back and forth: the same views, nothing asked again
        assertEquals(views, (tabs.reversed() + tabs).map { home.openTab(it) }.takeLast(4).map { it.view })
        // Gives any delayed reload time to fire before the requests are counted again.
        idleFor(1000)
        assertEquals(asked, server.requests.size)
    }

    @Test
    fun homeLoadsAgainWhenTheUserComesBackAfterLeavingIt() {
        val first = launch(HomeActivity::class.java)
        waitUntil { first.get().getActivityContext().list().rows().isNotEmpty() }
        // A full teardown, so the next start creates a new activity.
        first.pause().stop().destroy()
        // A copy of discover 1 on a newer day adds a card plus a date header, so the feed reaches
        // 10 rows, up from 8, only if it is fetched again.
        server.insert("discovers", server.byId("discovers", 1)!!.deepCopy().apply { addProperty("released_at", "2017-09-22") })
        // FragmentFactory hands the same tabs to the new home: they load anew
        val feed = start(HomeActivity::class.java).getActivityContext()
        waitUntil { feed.list().rows().size == 10 }
    }

    /**
     * The view with this id on the feed and goods tabs, both of which carry the message and cart
     * buttons.
     */
    private fun badges(home: HomeActivity, id: Int) = tabs.take(2).map { home.openTab(it).view!!.findViewById<View>(id) }

    @Test
    fun theMessageDotShowsWhileMessagesAreUnread() {
        signIn()
        val dots = badges(start(HomeActivity::class.java), R.id.ivMsg)
        // A dot counts as shown while its view is selected.
        waitUntil { dots.all { it.isSelected } }
        server.list("messages").forEach { it.addProperty("read", true) }
        // Signing in again, after every message was marked read, is what makes both dots clear.
        signIn()
        waitUntil { dots.none { it.isSelected } }
    }

    /**
     * Starts the notification activity with a title and summary; each extra pair becomes a string
     * in the extraMap bundle.
     */
    private fun notification(vararg extra: Pair<String, String>) = start(XiaoMiActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), XiaoMiActivity::class.java)
            .putExtra("title", "家巴").putExtra("summary", "新的分享家")
            .putExtra("extraMap", Bundle().apply { extra.forEach { putString(it.first, it.second) } }))

    @Test
    fun aNotificationWithAUrlOpensItThroughHome() {
        // The notification activity must hand the url to HomeActivity rather than open the target
        // itself.
        val opened = shadowOf(notification("url" to "app-link.example://share_homes")).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, opened.component!!.className)
        // home not running: it starts with the link
        val home = launch(HomeActivity::class.java, opened)
        // On a cold start, the link alone decides the first fragment shown.
        waitUntil { home.get().getActivityContext() is ShareHomeListFragment }
        home.pause().stop().destroy()
        // home running on another tab: the link comes as a new intent
        val running = launch(HomeActivity::class.java)
        waitUntil { running.get().getActivityContext() is DiscoveryFragment }
        // The assertion right after newIntent expects the tab switch to be visible without
        // waiting.
        running.newIntent(opened)
        assertEquals(ShareHomeListFragment::class, running.get().getActivityContext()::class)
    }

    @Test
    fun aNotificationWithoutAUrlOpensNothing() {
        // Without a url extra, nothing is started.
        assertNull(shadowOf(notification("type" to "system")).nextStartedActivity)
    }
}
