/*
 * Tests the new-user gift against the test server. A signed-in user opens it through the app link,
 * sees the 200 price and claims it, and then returns to the home page. A second claim is refused,
 * and the coupon count stays at one. A signed-out user who taps claim is sent to sign in first,
 * and the claim then completes.
 */
package solvivan.org.homeba_cn.account

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import solvivan.org.homeba_cn.App
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.view.fragment.GiftFragment
import solvivan.org.homeba_cn.view.fragment.SignInFragment
import solvivan.org.homeba_cn.waitUntil

class GiftTest : AccountTest() {

    /**
     * Counts the claims as the coupons on the server whose user_id matches, so a refused second
     * claim leaves the count unchanged.
     */
    private fun coupons(userId: Int) = server.list("coupons").filter { it["user_id"].asInt == userId }

    @Test
    fun theSignedInUserClaimsTheNewUserGift() {
        signIn()
        Navigator.openUrlSchema(page, "app-link.example://new_gift")
        assertTrue(top() is GiftFragment)
        waitUntil { text(R.id.price) == "200" }
        click(R.id.action)
        waitToast("领取成功")
        assertTrue(top() === page)
        assertEquals(200f, coupons(1).single()["price"].asFloat)
        Navigator.toGift(page)
        click(R.id.action)
        waitToast("您已领取过新人礼包")
        assertEquals(1, coupons(1).size)
    }

    @Test
    fun signingInFromTheGiftClaimsIt() {
        Navigator.toGift(page)
        click(R.id.action)
        assertTrue(top() is SignInFragment)
        typeCode("13900000007")
        click(R.id.ivGo)
        waitUntil { App.isOnLine() && toast() == "领取成功" }
        val me = server.list("users").first { it["mobile"].asString == "13900000007" }
        assertEquals(1, coupons(me["id"].asInt).size)
        assertTrue(top() is GiftFragment)
    }
}
