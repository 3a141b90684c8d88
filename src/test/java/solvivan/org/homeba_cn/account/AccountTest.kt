package solvivan.org.homeba_cn.account

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.EditText
import android.widget.TextView
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.StandInTest
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.base.SupportFragment
import solvivan.org.homeba_cn.waitUntil

/** Account screens, opened through the Navigator from a page on HomeActivity, as the mine tab opens them. */
abstract class AccountTest : StandInTest() {
    lateinit var home: HomeActivity
    /**
     * A blank page started over the home. Screens under test open from it, and being back on it
     * means they closed.
     */
    val page = SupportFragment()

    @Before
    fun openHome() {
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        SupportFragment.start(home, page)
    }

    fun top(): SupportFragment = SupportFragment.topFragment(home.supportFragmentManager)!!

    fun <T : View> find(id: Int): T = top().view!!.findViewById(id)

    fun text(id: Int) = find<TextView>(id).text.toString()

    fun click(id: Int) = find<View>(id).performClick()

    fun type(id: Int, text: String) = find<EditText>(id).setText(text)

    /**
     * This is null when no toast has been shown since the last ShadowToast.reset().
     */
    fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.content)?.text?.toString()

    fun waitToast(text: String) = waitUntil { toast() == text }

    /**
     * Depth-first: root first, then each child's whole subtree.
     */
    fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    /** clicks the view showing this text in the latest dialog */
    fun clickInDialog(text: String) =
        views(ShadowDialog.getLatestDialog().window!!.decorView).first { (it as? TextView)?.text == text }.performClick()

    /** turns the wheels of the open picker to these rows, then confirms */
    fun pick(vararg rows: Int) {
        val wheels = views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<NumberPicker>()
        rows.forEachIndexed { i, row ->
            val old = wheels[i].value
            wheels[i].value = row
            // Setting value does not call the listener, so it is called by hand, as a scroll of
            // the wheel would call it.
            shadowOf(wheels[i]).onValueChangeListener.onValueChange(wheels[i], old, row)
        }
        clickInDialog("确定")
    }

    /** the activity the app started for a result */
    fun started(): Intent = shadowOf(home).nextStartedActivityForResult.intent

    /** that activity answers, as Android would */
    fun answer(started: Intent, result: Intent?) = shadowOf(home).receiveResult(started, Activity.RESULT_OK, result)

    /** asks for an SMS code on the open page and types the one the stand-in sent */
    fun typeCode(mobile: String) {
        type(R.id.etPhone, mobile)
        click(R.id.tvGetCode)
        waitUntil { server.list("codes").any { it["mobile"].asString == mobile } }
        type(R.id.etCode, server.list("codes").last { it["mobile"].asString == mobile }["code"].asString)
    }
}
