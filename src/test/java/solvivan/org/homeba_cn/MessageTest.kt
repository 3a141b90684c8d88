/*
 * Tests the message centre of a signed-in user. It checks unread counts per type, a link that
 * first asks a signed-out user to sign in, and a type's messages loading page by page. It also
 * checks that reading clears the home's dot, that order messages show as shipping news, that an
 * empty type says so, and that a message's link opens its screen. Everything runs on AccountTest's
 * HomeActivity and page, and each screen is reached by clicking, as a user would.
 */
package solvivan.org.homeba_cn

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import solvivan.org.homeba_cn.account.AccountTest
import solvivan.org.homeba_cn.data.domain.Message
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.view.fragment.GiftFragment
import solvivan.org.homeba_cn.view.fragment.MessageCenterFragment
import solvivan.org.homeba_cn.view.fragment.MessageCenterSubFragment
import solvivan.org.homeba_cn.view.fragment.SignInFragment

class MessageTest : AccountTest() {

    /**
     * Opens the tab on every call, then returns its message button; tests read its selected state
     * as the unread dot.
     */
    private fun messageButton(tabId: Int) = home.openTab(tabId).view!!.findViewById<View>(R.id.ivMsg)

    /** signed in, the message button of the feed opens the message centre */
    private fun openCenter(): MessageCenterFragment {
        signIn()
        // Clicks only once the button is selected, that is, once the unread state has arrived
        // after signIn.
        waitUntil { messageButton(R.id.tabDiscovery).isSelected }
        messageButton(R.id.tabDiscovery).performClick()
        return top() as MessageCenterFragment
    }

    @Test
    fun theMessageCentreShowsEachTypeWithItsUnreadCount() {
        openCenter()
        waitUntil { find<View>(R.id.tvSysUnread).visibility == View.VISIBLE }
        assertEquals(listOf("新人礼包已经准备好了", "1", "您的订单已发货"),
            listOf(R.id.tvSysMsg, R.id.tvSysUnread, R.id.tvOrderMsg).map { text(it) })
        assertEquals(View.GONE, find<View>(R.id.tvOrderUnread).visibility)
        // App's unread map holds the same count for "system" that tvSysUnread shows.
        assertEquals(1, App.getMsgUnreadCount()["system"])
    }

    @Test
    fun signedOutALinkToTheMessagesAsksToSignIn() {
        // Signed out, the link lands on SignInFragment; after signIn the same link opens the
        // centre.
        Navigator.openUrlSchema(page, "app-link.example://messages")
        assertTrue(top() is SignInFragment)
        signIn()
        Navigator.openUrlSchema(page, "app-link.example://messages")
        assertTrue(top() is MessageCenterFragment)
    }

    @Test
    fun messagesOfATypeLoadPageByPageAndReadingThemClearsTheDot() {
        // Copies the newest message 14 times, each with its own created_at, giving 15 system
        // messages: the unread count shows 15, the first page holds 10 and the second the other 5.
        val newest = server.list("messages")[0]
        (1..14).forEach { i ->
            server.insert("messages", newest.deepCopy().apply { addProperty("created_at", "2017-08-%02d 09:00".format(i)) })
        }
        openCenter()
        waitUntil { text(R.id.tvSysUnread) == "15" }
        click(R.id.sysMsg)
        val list = (top() as MessageCenterSubFragment).list()
        waitUntil { list.rows().size == 10 }
        assertEquals("系统通知", text(R.id.title))
        assertEquals(listOf("欢迎来到家巴", "2017-09-01 10:00", "新人礼包已经准备好了"),
            listOf(R.id.tvSysTitle, R.id.tvSysDate, R.id.tvSysContent).map { list.row(0).text(it) })
        list.failLoadingMoreThenRetry(server.url)
        waitUntil { list.rows().size == 15 }
        // The last of the 15 rows is the earliest copy, so rows run newest first.
        assertEquals("2017-08-01 09:00", (list.rows()[14] as Message).created_at)
        list.scrollToEnd()
        // Position 15 is the footer past the 15 messages; loadMoreEnd shows there are no more
        // pages.
        assertEquals(View.VISIBLE, list.row(15).findViewById<View>(R.id.loadMoreEnd).visibility)
        list.row(0)
        pull(find(R.id.swipeRefresh))
        // The refresh replaces the 15 rows with the first page of 10.
        waitUntil { list.rows().size == 10 }
        // read: the home's dot goes out, the centre shows no unread ones
        waitUntil { !messageButton(R.id.tabGoods).isSelected }
        click(R.id.back)
        waitUntil { top() is MessageCenterFragment && find<View>(R.id.tvSysUnread).visibility == View.GONE }
        assertEquals(false, App.getHasMsg())
    }

    @Test
    fun orderMessagesShowAsShippingNewsAndAnEmptyTypeSaysSo() {
        openCenter()
        click(R.id.orderMsg)
        val list = top().list()
        waitUntil { list.rows().size == 1 }
        assertEquals(listOf("物流信息", "您的订单已发货"), listOf(R.id.tvType, R.id.tvContent).map { list.row(0).text(it) })
        click(R.id.back)
        server.list("messages").filter { it["type"].asString == "system" }.forEach { server.remove("messages", it) }
        click(R.id.sysMsg)
        waitUntil { find<View>(R.id.emptyView).visibility == View.VISIBLE }
        assertEquals("暂无系统通知", text(R.id.tvEmpty))
    }

    @Test
    fun aMessageWithALinkOpensItsScreen() {
        openCenter()
        click(R.id.sysMsg)
        val list = top().list()
        waitUntil { list.rows().isNotEmpty() }
        // The first system message carries a link, and clicking its row opens GiftFragment.
        list.row(0).performClick()
        assertTrue(top() is GiftFragment)
    }
}
