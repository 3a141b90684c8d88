/*
 * Pays an unpaid order from its detail screen, checking the outcome on screen and in the test
 * server's records. payTheOrder signs in, submits one order, opens it from my orders and taps
 * through to PayOrderFragment; each test then taps pay there. Without Pingpp.answerForTests the
 * payment fails: a toast, one unpaid wx charge, and a return to the order list with the order left
 * PAY_WAITING. After answerForTests("success") with Alipay checked, the result screen opens
 * instead.
 */
package solvivan.org.homeba_cn.order

import com.pingplusplus.android.Pingpp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.idleFor
import solvivan.org.homeba_cn.view.fragment.OrdersFragment
import solvivan.org.homeba_cn.view.fragment.PayOrderFragment
import solvivan.org.homeba_cn.view.fragment.PayResultFragment
import solvivan.org.homeba_cn.waitUntil

class PayTest : OrderTest() {

    /** an unpaid order, opened from my orders and taken to its payment; its id */
    private fun payTheOrder(): Int {
        signIn()
        val id = order().id
        openTheOrder()
        click(R.id.tvActionPay)
        assertTrue(top() is PayOrderFragment)
        return id
    }

    @Test
    fun theChargeGoesToThePaymentStandInWhichAnswersUnpaid() {
        val id = payTheOrder()
        click(R.id.tvActionPay)
        waitUntil { toast() == "支付失败" }
        // No channel box was tapped, so the only charge must have gone out on wx and stayed
        // unpaid.
        assertEquals(listOf("wx", "false"), listOf("channel", "paid").map { server.list("charges").single()[it].asString })
        // After the failure the pay screen must close on its own within three seconds, leaving the
        // order list with one back-stack entry.
        idleFor(3000)
        assertTrue(top() is OrdersFragment)
        assertEquals(1, home.supportFragmentManager.backStackEntryCount)
        assertEquals("PAY_WAITING", status(id))
    }

    @Test
    fun onlyATestsOwnCallMakesThePaymentAnswerPaid() {
        payTheOrder()
        click(R.id.cbZhifubao)
        // Set before the tap, so the charge this tap starts gets the success answer.
        Pingpp.answerForTests("success")
        click(R.id.tvActionPay)
        waitUntil { top() is PayResultFragment }
        assertEquals("alipay", server.list("charges").single()["channel"].asString)
        click(R.id.tvSeeMyOrders)
        assertTrue(top() is OrdersFragment)
    }
}
