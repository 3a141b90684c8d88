/*
 * Drives the my-orders list and the order detail as a signed-in user against the test server.
 * Orders are made through OrderTest's order(), and the mine tab opens the list. Each check waits
 * with waitUntil on the list's rows or on the server's recorded requests and records. One test
 * pages through eleven orders, ten and then one more after a failed load-more is retried, and then
 * refreshes by pulling. The other cancels an order bought with a coupon, then deletes it, checking
 * the screen and the server after each step.
 */
package solvivan.org.homeba_cn.order

import android.app.AlertDialog
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Order
import solvivan.org.homeba_cn.failLoadingMoreThenRetry
import solvivan.org.homeba_cn.list
import solvivan.org.homeba_cn.pull
import solvivan.org.homeba_cn.row
import solvivan.org.homeba_cn.rows
import solvivan.org.homeba_cn.scrollToEnd
import solvivan.org.homeba_cn.settle
import solvivan.org.homeba_cn.text
import solvivan.org.homeba_cn.view.fragment.OrdersFragment
import solvivan.org.homeba_cn.waitUntil

class MyOrdersTest : OrderTest() {

    @Test
    fun myOrdersComeByPageWithRefreshAndLoadMore() {
        signIn()
        // This is the oldest of the twelve orders this test makes. The checks below take the list
        // to be newest first, with ids one apart: the last row of page two must be this order, and
        // after the refresh the newest row must be first + 11.
        val first = order().id
        repeat(10) { order() }
        mine(R.id.myOrders)
        assertTrue(top() is OrdersFragment)
        val list = top().list()
        // the first page comes twice (its load and the pull it starts): both land before the list is scrolled
        waitUntil { list.rows().size == 10 && server.requests.count { it == "GET api/account/orders" } == 2 }
        settle()
        // Eleven orders are a full first page of ten plus one more, and that eleventh row comes
        // only once the failed load-more is retried.
        list.failLoadingMoreThenRetry(server.url)
        waitUntil { list.rows().size == 11 }
        assertEquals(first, (list.rows().last() as Order).id)
        settle()
        // With the last page already in, scrolling to the end again must send no request, so the
        // count is taken before the scroll and compared after it.
        val asked = server.requests.size
        list.scrollToEnd()
        settle()
        assertEquals(asked, server.requests.size)
        order()
        list.row(0)
        pull(list.parent as View)
        // The pull reloads only the first page: ten rows again, now headed by the order made just
        // before it.
        waitUntil { list.rows().size == 10 && (list.rows()[0] as Order).id == first + 11 }
    }

    @Test
    fun cancellingGivesTheCouponBackAndDeletingRemovesTheOrder() {
        val coupon = coupon(100, "无门槛")
        signIn()
        val id = order(couponId = coupon).id
        val list = openTheOrder()
        // An unpaid order offers cancel and not delete; once it is closed, the two swap.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.tvCancel, R.id.tvDelete).map { view(it).visibility })
        click(R.id.tvCancel)
        waitUntil { text(R.id.tvState) == "已关闭" }
        assertEquals("UNPAID_CLOSE", status(id))
        // Cancelling must give the coupon back, so its record no longer carries order_id.
        assertFalse(server.byId("coupons", coupon)!!.has("order_id"))
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(R.id.tvCancel, R.id.tvDelete).map { view(it).visibility })
        click(R.id.tvDelete)
        // Delete asks first; the dialog's positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { top() is OrdersFragment && list.rows().isEmpty() }
        assertNull(server.byId("orders", id))
    }
}
