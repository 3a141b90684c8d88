/*
 * Checks order confirmation reached from the cart and from buy now: the address used, the coupons
 * offered and applied, the totals shown, and the order the server stores on submit. Each test
 * seeds coupons through OrderTest's coupon(), signs in, and checks out. It then moves between the
 * confirmation, the address list and the coupon list. Picking in those lists returns to the
 * confirmation with the choice applied. Submitting replaces the confirmation with the payment
 * screen.
 */
package solvivan.org.homeba_cn.order

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.list
import solvivan.org.homeba_cn.openTab
import solvivan.org.homeba_cn.row
import solvivan.org.homeba_cn.rows
import solvivan.org.homeba_cn.text
import solvivan.org.homeba_cn.view.fragment.AddAddressFragment
import solvivan.org.homeba_cn.view.fragment.AddressFragment
import solvivan.org.homeba_cn.view.fragment.CartFragment
import solvivan.org.homeba_cn.view.fragment.ConfirmOrderFragment
import solvivan.org.homeba_cn.view.fragment.PayOrderFragment
import solvivan.org.homeba_cn.view.fragment.UserDiscountFragment
import solvivan.org.homeba_cn.waitUntil

class ConfirmOrderTest : OrderTest() {

    /**
     * Freight, goods total, payable total and the bottom order total, always read together in this
     * order.
     */
    private val totals = listOf(R.id.tvShipPrice, R.id.tvGoodsTotalPrice, R.id.tvTotalPrice, R.id.tvOrderTotal)

    private fun texts(vararg ids: Int) = ids.map { text(it) }

    /** the cart's first item, checked out */
    private fun checkOutTheCart() {
        // Expects the single existing cart row, then selects it, because buy needs a selection.
        home.openTab(R.id.tabGoods).view!!.findViewById<View>(R.id.shoppingCart).performClick()
        val cart = top().list()
        waitUntil { cart.rows().size == 1 }
        cart.row(0).findViewById<View>(R.id.ivCartSelect).performClick()
        click(R.id.actionBuy)
        assertTrue(top() is ConfirmOrderFragment)
    }

    /** the confirmation's coupon row; the coupons offered, once loaded */
    private fun pickCoupon(count: Int) {
        // Waits for exactly count coupons to be offered.
        click(R.id.useCouponContainer)
        assertTrue(top() is UserDiscountFragment)
        waitUntil { top().list().rows().size == count }
    }

    @Test
    fun theCartChecksOutWithTheDefaultAddressACouponAndTheServersTotals() {
        // Only the first coupon fits a ¥2599 order: the second needs more than that, and the third
        // is overdue.
        val coupon = coupon(100, "满2000元可用")
        coupon(500, "满5000元可用")
        coupon(50, "无门槛", "2017-01-01")
        signIn()
        checkOutTheCart()
        waitUntil { text(R.id.tvOrderTotal) != "" && text(R.id.tvName) != "" && text(R.id.tvAvaliableCouponCount) != "" }
        assertEquals(listOf("小巴 13800000000", "上海 上海市 黄浦区 南京东路街道 南京东路 1 号", "1张可用"),
            texts(R.id.tvName, R.id.tvAddress, R.id.tvAvaliableCouponCount))
        // Freight 50 plus goods 2599 gives 2649; the bottom total shows the same sum in plain
        // decimals.
        assertEquals(listOf("¥50", "¥2599", "¥2649", "2649.00"), totals.map { text(it) })
        assertEquals(listOf("橡木餐桌", "颜色：原木色", "x 1"), listOf(R.id.tvCartTitle, R.id.tvCartColor, R.id.tvCartCount).map { top().list().row(0).text(it) })
        pickCoupon(1)
        top().list().row(0).performClick()
        assertTrue(top() is ConfirmOrderFragment)
        assertEquals(listOf("已使用优惠券", "100元"), texts(R.id.tvCouponTitle, R.id.tvAvaliableCouponCount))
        // The ¥100 coupon takes 2649 to 2549, while freight and goods total stay the same.
        assertEquals(listOf("¥50", "¥2599", "¥2549", "2549.00"), totals.map { text(it) })
        click(R.id.submitOrder)
        waitUntil { top() is PayOrderFragment }
        val order = server.list("orders").single()
        assertEquals(listOf(order["order_no"].asString, "¥2549"), texts(R.id.tvOrderNum, R.id.tvTotalPrice))
        // The server stores the totals shown: 2549 in total, 100 off, and 50 freight.
        assertEquals(listOf(2549f, 100f, 50f), listOf("total", "discount_price", "freight").map { order[it].asFloat })
        assertEquals(listOf(1, "PAY_WAITING"), listOf(order["address"].asJsonObject["id"].asInt, order["status"].asString))
        // The used coupon now points at the new order.
        assertEquals(order["id"].asInt, server.byId("coupons", coupon)!!["order_id"].asInt)
        // the payment took the confirmation's place
        home.onBackPressed()
        assertTrue(top() is CartFragment)
    }

    @Test
    fun buyNowTakesAnotherAddressAndDropsTheCoupon() {
        // Goods 4 at ¥999 plus ¥50 freight gives ¥1049, and its no-threshold coupon is offered.
        coupon(100, "无门槛")
        signIn()
        openGoods(3)
        click(R.id.tvBuy)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.preActionBuy).performClick()
        assertTrue(top() is ConfirmOrderFragment)
        waitUntil { text(R.id.tvTotalPrice) == "¥1049" && text(R.id.tvName) != "" && text(R.id.tvAvaliableCouponCount) == "1张可用" }
        click(R.id.addressContainer)
        assertTrue(top() is AddressFragment)
        waitUntil { top().list().rows().size == 2 }
        // Picking the second address replaces the one shown on the confirmation.
        top().list().row(1).performClick()
        assertEquals("浙江省 杭州市 西湖区 北山街道 北山路 2 号", text(R.id.tvAddress))
        pickCoupon(1)
        top().list().row(0).performClick()
        // 1049 − 100 = 949.
        assertEquals("¥949", text(R.id.tvTotalPrice))
        pickCoupon(1)
        click(R.id.tvDonotUseDiscount)
        // Choosing no coupon restores the title, the count of usable coupons and ¥1049.
        assertEquals(listOf("使用优惠券", "1张可用", "¥1049"), texts(R.id.tvCouponTitle, R.id.tvAvaliableCouponCount, R.id.tvTotalPrice))
        click(R.id.submitOrder)
        waitUntil { top() is PayOrderFragment }
        val order = server.list("orders").single()
        // The stored order has address 2, total 1049 and no discount.
        assertEquals(listOf(2, 1049f, 0f), listOf(order["address"].asJsonObject["id"].asInt, order["total"].asFloat, order["discount_price"].asFloat))
        val item = order["items"].asJsonArray.single().asJsonObject
        // Buy now orders one piece in the colour preselected in the dialog.
        assertEquals(listOf("羊毛地毯", "米白", "1"), listOf("title", "color", "count").map { item[it].asString })
    }

    @Test
    fun withoutAnAddressTheOrderIsNotSubmittedAndTheRowAddsOne() {
        // Removes every address so the confirmation has none to use by default.
        server.list("addresses").forEach { server.remove("addresses", it) }
        signIn()
        checkOutTheCart()
        waitUntil { view(R.id.addAddressContainer).visibility == View.VISIBLE }
        click(R.id.submitOrder)
        // Submitting without an address only shows a toast; no order reaches the server.
        assertEquals("请添加收货地址", toast())
        assertTrue(server.list("orders").isEmpty())
        click(R.id.addAddressContainer)
        assertTrue(top() is AddAddressFragment)
    }
}
