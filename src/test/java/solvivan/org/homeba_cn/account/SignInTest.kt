/*
 * Drives the sign-in, bind-phone and change-phone screens through Navigator and checks the UI and
 * the test server's users and tokens tables. Each test opens a screen from page and fills a phone
 * with typeCode. It then clicks the submit view and polls with waitUntil, because the requests
 * finish asynchronously. The countdown tests replace RxJava's computation scheduler with a
 * TestScheduler, so sixty seconds pass through advanceTimeBy instead of real time. The handler is
 * cleared in finally. The failure tests assert the toast text and that App stays offline.
 */
package solvivan.org.homeba_cn.account

import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import solvivan.org.homeba_cn.App
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.DeviceStore
import solvivan.org.homeba_cn.data.event.UserEvent
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.idleFor
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.base.SupportFragment
import solvivan.org.homeba_cn.view.fragment.BindPhoneFragment
import solvivan.org.homeba_cn.view.fragment.PhoneFragment
import solvivan.org.homeba_cn.view.fragment.SignInFragment
import solvivan.org.homeba_cn.waitUntil
import java.util.concurrent.TimeUnit

class SignInTest : AccountTest() {

    @Test
    fun signInWithAnSmsCodeStoresTheTokenAndTheUser() {
        // Subscribed before the sign-in so the TestObserver records every UserEvent posted during
        // it; the last one must carry the new mobile.
        val users = EventBus.toObservable(UserEvent::class.java).test()
        Navigator.toLogin(page)
        typeCode("13900000001")
        click(R.id.ivGo)
        // Polled because the sign-in response is handled asynchronously; the device store holds
        // the user only after that.
        waitUntil { DeviceStore.readUserInfo().mobile == "13900000001" }
        val me = server.list("users").first { it["mobile"].asString == "13900000001" }
        // The stored token must match a server token row that also belongs to the signed-in user's
        // id, so a token of another user fails.
        assertTrue(server.list("tokens").any { it["token"].asString == DeviceStore.readUserToken() && it["user_id"] == me["id"] })
        assertEquals("用户0001", App.getCurrentUser()!!.nickname)
        assertEquals("13900000001", users.values().last().user!!.mobile)
        // Identity check: the login screen is gone and the very page it was opened from is on top
        // again.
        assertTrue(top() === page)
    }

    @Test
    fun theCodeButtonCountsDownSixtySeconds() {
        val clock = TestScheduler()
        // From here every computation-scheduler timer runs on this virtual clock, which moves only
        // when the test advances it.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            Navigator.toLogin(page)
            typeCode("13900000001")
            // triggerActions runs the work due at the current virtual time, so the first tick
            // shows 60 without moving the clock.
            waitUntil { clock.triggerActions(); text(R.id.tvGetCode) == "60秒后重新获取" }
            // After 60 virtual seconds the label reads 0 and the button is still disabled; the
            // label comes back only one second later.
            clock.advanceTimeBy(60, TimeUnit.SECONDS)
            waitUntil { text(R.id.tvGetCode) == "0秒后重新获取" }
            assertFalse(find<android.view.View>(R.id.tvGetCode).isEnabled)
            clock.advanceTimeBy(1, TimeUnit.SECONDS)
            waitUntil { text(R.id.tvGetCode) == "获取验证码" && find<android.view.View>(R.id.tvGetCode).isEnabled }
        } finally {
            // Cleared so later tests get the default computation scheduler even when an assertion
            // above fails.
            RxJavaPlugins.setComputationSchedulerHandler(null)
        }
    }

    @Test
    fun theBindPhoneCodeCountdownGoesOnWhileTheAppIsAway() {
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            // This test keeps its own activity controller so it can pause, stop and restart the
            // activity; home is switched to it.
            val app = launch(HomeActivity::class.java)
            home = app.get()
            val start = SupportFragment()
            // An empty SupportFragment serves as the page that bindMobile is called from.
            SupportFragment.start(home, start)
            Navigator.bindMobile(start, "wx-union-1", false)
            typeCode("13900000002")
            waitUntil { clock.triggerActions(); text(R.id.tvGetCode) == "60秒后重新获取" }
            // The activity is in the background while 30 virtual seconds pass; on return the label
            // must read 30, so the countdown has to count time spent away.
            app.pause().stop()
            clock.advanceTimeBy(30, TimeUnit.SECONDS)
            app.restart().resume()
            waitUntil { text(R.id.tvGetCode) == "30秒后重新获取" }
            // 30 seconds reach 0 and one more restores the label, the same 1 second gap as in the
            // test above.
            clock.advanceTimeBy(31, TimeUnit.SECONDS)
            waitUntil { text(R.id.tvGetCode) == "获取验证码" && find<android.view.View>(R.id.tvGetCode).isEnabled }
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null)
        }
    }

    @Test
    fun aRefusedPhoneLetsTheCorrectedOneAskForACode() {
        Navigator.toLogin(page)
        // Seven digits, too short for a mobile, so the code request is refused with a toast.
        type(R.id.etPhone, "1390000")
        click(R.id.tvGetCode)
        waitToast("请输入正确的手机号")
        // The refused request must not start the countdown, so the corrected phone can still ask
        // for a code.
        assertTrue(find<android.view.View>(R.id.tvGetCode).isEnabled)
        typeCode("13900000001")
    }

    @Test
    fun anEmptyPhoneOrAWrongCodeLeavesTheUserSignedOut() {
        Navigator.toLogin(page)
        // With no phone typed the toast appears at once, so toast() is read without waiting.
        click(R.id.tvGetCode)
        assertEquals("请输入手机号", toast())
        typeCode("13900000001")
        // Prefixing 0000 to the code in the field makes it differ from the code that was issued.
        type(R.id.etCode, "0000" + text(R.id.etCode))
        click(R.id.ivGo)
        waitToast("验证码错误")
        assertFalse(App.isOnLine())
        assertTrue(top() is SignInFragment)
    }

    @Test
    fun weChatWithoutAUserLeavesTheUserSignedOut() {
        Navigator.toLogin(page)
        click(R.id.loginByWechat)
        waitToast("登录失败")
        // After the failure the latest dialog must be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Lets a second pass so a late request would be recorded before checking that no wx_login
        // request was sent.
        idleFor(1000)
        assertFalse(App.isOnLine())
        assertFalse(server.requests.any { it.contains("wx_login") })
    }

    @Test
    fun aThirdPartyUserBindsAPhone() {
        // The third-party id passed here is the one the new server user must carry as open_id.
        Navigator.bindMobile(page, "wx-union-1", false)
        assertEquals("绑定手机号", text(R.id.title))
        // Submitting before a phone is typed shows the toast at once.
        click(R.id.TvSubmit)
        assertEquals("请输入手机号", toast())
        typeCode("13900000002")
        click(R.id.TvSubmit)
        waitUntil { DeviceStore.readUserInfo().mobile == "13900000002" }
        // The bound user is looked up by its new mobile and must hold the id given to bindMobile.
        assertEquals("wx-union-1", server.list("users").first { it["mobile"].asString == "13900000002" }["open_id"].asString)
        assertTrue(App.isOnLine())
    }

    @Test
    fun theSignedInUserChangesThePhone() {
        signIn()
        Navigator.toPhoneManagement(page)
        // The number shown is the mobile stored for user 1.
        assertEquals("13800000000", text(R.id.tvCurrPhone))
        click(R.id.tvBindNewPhone)
        assertEquals("更换手机号", text(R.id.title))
        typeCode("13900000003")
        click(R.id.TvSubmit)
        // After the change the flow returns to the phone management screen, which must show the
        // new number.
        waitUntil { top() is PhoneFragment && text(R.id.tvCurrPhone) == "13900000003" }
        assertEquals("13900000003", server.byId("users", 1)!!["mobile"].asString)
    }

    @Test
    fun aPhoneOfAnotherUserIsRefused() {
        // A copy of user 1 with 13900000004 is inserted so that number already belongs to another
        // user; deepCopy leaves user 1's own row unchanged.
        server.insert("users", server.byId("users", 1)!!.deepCopy().apply { addProperty("mobile", "13900000004") })
        signIn()
        Navigator.bindNewPhone(page)
        typeCode("13900000004")
        click(R.id.TvSubmit)
        waitToast("该手机号已被使用")
        // The refused change keeps the bind screen open and leaves user 1's mobile on the server
        // as it was.
        assertTrue(top() is BindPhoneFragment)
        assertEquals("13800000000", server.byId("users", 1)!!["mobile"].asString)
    }
}
