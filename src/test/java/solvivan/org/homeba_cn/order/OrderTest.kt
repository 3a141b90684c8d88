package solvivan.org.homeba_cn.order

import android.support.v7.widget.RecyclerView
import android.view.View
import org.junit.Assert.assertTrue
import com.google.gson.JsonObject
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Order
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.goods.GoodsTest
import solvivan.org.homeba_cn.list
import solvivan.org.homeba_cn.openTab
import solvivan.org.homeba_cn.row
import solvivan.org.homeba_cn.rows
import solvivan.org.homeba_cn.view.fragment.OrderDetailFragment
import solvivan.org.homeba_cn.waitUntil

/** Order, payment and coupon screens, opened from the cart, goods detail and the mine tab. */
abstract class OrderTest : GoodsTest() {

    /** a coupon of user 1 in the stand-in's state, as the gift claim makes them; its id */
    fun coupon(price: Int, condition: String, end: String = "2099-12-31") = server.insert("coupons", JsonObject().apply {
        addProperty("user_id", 1)
        addProperty("title", "优惠券$price")
        addProperty("price", price)
        addProperty("condition", condition)
        // The default end keeps a coupon current; a past date makes it overdue.
        addProperty("end_time", end)
    })["id"].asInt

    /** an order of the signed-in user, submitted through the app's order service as the confirmation submits it */
    fun order(goodsIds: String = "1", counts: String = "1", colorIds: String = "11", couponId: Int = 0): Order =
        ServiceGenerator.orderService().submitOrder(goodsIds, counts, 1, colorIds, couponId).blockingFirst().data

    /**
     * Throws if the order is no longer on the server.
     */
    fun status(id: Int) = server.byId("orders", id)!!["status"].asString

    /** my orders, from the mine tab, and the detail of their only order, unpaid; the list */
    fun openTheOrder(): RecyclerView {
        mine(R.id.myOrders)
        val list = top().list()
        // Waits for exactly one row, so the user must have only that order.
        waitUntil { list.rows().size == 1 }
        list.row(0).performClick()
        assertTrue(top() is OrderDetailFragment)
        // The detail counts as loaded once it shows the unpaid state.
        waitUntil { text(R.id.tvState) == "待支付" }
        return list
    }

    /** taps a row of the mine tab */
    fun mine(row: Int) = home.openTab(R.id.tabUser).view!!.findViewById<View>(row).performClick()
}
