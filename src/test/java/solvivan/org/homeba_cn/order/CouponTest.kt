/*
 * Checks the user's coupon list opened from the user tab. Usable and used coupons share one list,
 * overdue ones sit behind a footer, and tapping a coupon there picks nothing. One coupon is spent
 * first by an order placed with OrderTest's order().
 */
package solvivan.org.homeba_cn.order

import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Coupon
import solvivan.org.homeba_cn.list
import solvivan.org.homeba_cn.row
import solvivan.org.homeba_cn.rows
import solvivan.org.homeba_cn.view.fragment.UserDiscountFragment
import solvivan.org.homeba_cn.waitUntil

class CouponTest : OrderTest() {

    @Test
    fun myCouponsShowTheUsedOnesAsUnavailableAndTheOverdueOnesApart() {
        val used = coupon(100, "无门槛")
        coupon(200, "满1000元可用")
        coupon(50, "无门槛", "2017-01-01")
        signIn()
        order(couponId = used)
        mine(R.id.myCoupons)
        assertTrue(top() is UserDiscountFragment)
        val list = top().list()
        waitUntil { list.rows().size == 2 }
        // The used ¥100 coupon comes back with is_usable false and shows the expired tag; the ¥200
        // one stays usable.
        assertEquals(listOf(100f to false, 200f to true), list.rows().map { (it as Coupon).price to it.is_usable })
        assertEquals(listOf(View.VISIBLE, View.GONE), (0..1).map { list.row(it).findViewById<View>(R.id.ivExpiredTag).visibility })
        // the footer opens the overdue ones
        (list.row(2) as ViewGroup).getChildAt(0).performClick()
        // The row after the two coupons was the footer, and its first child opened this overdue
        // list.
        val overdue = top().list()
        waitUntil { overdue.rows().size == 1 }
        assertEquals(50f, (overdue.rows()[0] as Coupon).price)
        // a coupon of my own list is not picked for an order
        home.onBackPressed()
        // Tapping a coupon in the user's own list leaves that list on top, unlike the picker
        // opened from the confirmation.
        list.row(1).performClick()
        assertTrue(top() is UserDiscountFragment)
    }
}
