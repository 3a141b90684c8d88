package solvivan.org.homeba_cn.account

import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import solvivan.org.homeba_cn.App
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.StandInTest
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.base.SupportFragment
import solvivan.org.homeba_cn.waitUntil

/** Account screens, opened through the Navigator from a page on HomeActivity, as the mine tab opens them. */
abstract class AccountTest : StandInTest() {
    lateinit var home: HomeActivity
    val page = SupportFragment()

    @Before
    fun openHome() {
        App.signOut() // the app's singletons outlive a test here, a process would not
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        SupportFragment.start(home, page)
    }

    fun top(): SupportFragment = SupportFragment.topFragment(home.supportFragmentManager)!!

    fun <T : View> find(id: Int): T = top().view!!.findViewById(id)

    fun text(id: Int) = find<TextView>(id).text.toString()

    fun click(id: Int) = find<View>(id).performClick()

    fun type(id: Int, text: String) = find<EditText>(id).setText(text)

    fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.content)?.text?.toString()

    fun waitToast(text: String) = waitUntil { toast() == text }

    /** asks for an SMS code on the open page and types the one the stand-in sent */
    fun typeCode(mobile: String) {
        type(R.id.etPhone, mobile)
        click(R.id.tvGetCode)
        waitUntil { server.list("codes").any { it["mobile"].asString == mobile } }
        type(R.id.etCode, server.list("codes").last { it["mobile"].asString == mobile }["code"].asString)
    }
}
