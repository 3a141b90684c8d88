/*
 * Tests the account settings screen against the test server: clearing the cache and signing out,
 * choosing the picture quality, the about page in the web activity, copying the contact id and
 * opening mail, and sending feedback. Each test opens the settings through the navigator and reads
 * the result from views, the app's stores and the server's records. Sign-out is also checked
 * through the user events on the event bus, and the last of these must carry no user.
 */
package solvivan.org.homeba_cn.account

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import solvivan.org.homeba_cn.App
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.DeviceStore
import solvivan.org.homeba_cn.data.event.UserEvent
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.view.activity.WebActivity
import solvivan.org.homeba_cn.view.fragment.AccountSettingFragment
import solvivan.org.homeba_cn.view.fragment.PictureQualitySettingFragment
import solvivan.org.homeba_cn.settle
import solvivan.org.homeba_cn.waitUntil
import java.io.File

class SettingsTest : AccountTest() {

    @Test
    fun theCacheIsClearedAndSigningOutForgetsTheUser() {
        signIn()
        // once the home has cached what it loaded, the cache holds just 1M
        settle()
        // Emptying the cache dir and writing one 1 shl 20 byte file (1,048,576 bytes) makes the
        // size label exactly 1M.
        App.application.cacheDir.listFiles()!!.forEach { it.deleteRecursively() }
        File(App.application.cacheDir, "image_manager_disk_cache").apply { mkdirs() }.resolve("a").writeBytes(ByteArray(1 shl 20))
        // Subscribed before sign-out, so the test observer records the user event that sign-out
        // posts.
        val users = EventBus.toObservable(UserEvent::class.java).test()
        Navigator.toAccountSetting(page)
        assertEquals("1M", text(R.id.tvCacheSize))
        click(R.id.clearCache)
        // The label updates at once, and the whole cache dir is emptied, not just the image
        // folder.
        assertEquals("0M", text(R.id.tvCacheSize))
        assertTrue(App.application.cacheDir.listFiles()!!.isEmpty())
        click(R.id.signOut)
        assertTrue(top() === page)
        assertFalse(App.isOnLine())
        // After sign-out the stored token is an empty string and the stored user has id 0.
        assertEquals("", DeviceStore.readUserToken())
        assertEquals(0, DeviceStore.readUserInfo().id)
        assertEquals(null, users.values().last().user)
        Navigator.toAccountSetting(page) // signed out: no account rows
        // These account rows are hidden rather than removed.
        assertEquals(View.GONE, find<View>(R.id.phoneManagement).visibility)
        assertEquals(View.GONE, find<View>(R.id.signOut).visibility)
    }

    @Test
    fun thePictureQualityIsStored() {
        Navigator.toAccountSetting(page)
        assertEquals("自动", text(R.id.currImgQualitySetting))
        click(R.id.imgQualitySetting)
        assertTrue(top() is PictureQualitySettingFragment)
        click(R.id.qualityHD)
        // Only the middle check mark shows for HD, and the app stores that choice as quality 2.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE), listOf(R.id.cb1, R.id.cb2, R.id.cb3).map { find<View>(it).visibility })
        assertEquals(2, App.getPictureQuality())
        Navigator.toAccountSetting(page)
        assertEquals("高清", text(R.id.currImgQualitySetting))
    }

    @Test
    fun aboutUsShowsTheServersPage() {
        Navigator.toAccountSetting(page)
        click(R.id.aboutUs)
        // The about row starts a web activity whose url extra is the server's h5/contacts page.
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(server.url + "h5/contacts", intent.getStringExtra("url"))
        // The activity is built from that same intent to check its title and the URL its web view
        // loaded.
        val web = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        assertEquals("关于我们", web.findViewById<android.widget.TextView>(R.id.tvTitle).text)
        assertEquals(server.url + "h5/contacts", shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // Fetching the page directly shows that the server serves the contact id the web view
        // would display.
        val html = OkHttpClient().newCall(Request.Builder().url(server.url + "h5/contacts").build()).execute().body()!!.string()
        assertTrue(html.contains("微信：jiaba_service"))
        // links: about_us and web pages open there too
        Navigator.openUrlSchema(page, "app-link.example://about_us")
        assertEquals(server.url + "h5/contacts", shadowOf(home).nextStartedActivity.getStringExtra("url"))
        // An https link is passed through unchanged as the web page url.
        Navigator.openUrlSchema(page, "https://www.service.example/a")
        assertEquals("https://www.service.example/a", shadowOf(home).nextStartedActivity.getStringExtra("url"))
    }

    @Test
    fun contactUsCopiesTheWeChatIdAndOpensMail() {
        Navigator.toAccountSetting(page)
        click(R.id.contactUs)
        waitUntil { server.requests.contains("GET api/contacts") }
        // the contacts come after the request is seen: the copy takes the WeChat id once they have come
        val clipboard = App.application.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        waitUntil { click(R.id.wechat); clipboard.primaryClip?.getItemAt(0)?.text == "jiaba_service" }
        assertEquals("客服微信号已复制", toast())
        click(R.id.mail)
        // Mail opens as a chooser that wraps a mailto intent with the service address.
        val mail = shadowOf(home).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("mailto:service@service.example", mail.dataString)
    }

    @Test
    fun feedbackIsOpenedFromSettingsNeedsContentAndIsSent() {
        Navigator.toAccountSetting(page)
        click(R.id.feedback)
        // Submitting with no content is refused at once with a toast.
        click(R.id.forward)
        assertEquals("请输入反馈内容", toast())
        type(R.id.etContent, "希望多一些北欧风的沙发")
        type(R.id.etPhone, "13900000006")
        click(R.id.forward)
        waitToast("感谢您的反馈")
        // A successful send returns to the settings page.
        assertTrue(top() is AccountSettingFragment)
        val sent = server.list("feedbacks").single()
        // The phone goes into the linkman field and the text into content, so joining them checks
        // both in one assertion.
        assertEquals("13900000006 希望多一些北欧风的沙发", sent["linkman"].asString + " " + sent["content"].asString)
    }
}
