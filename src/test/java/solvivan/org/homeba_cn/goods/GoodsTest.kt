/*
 * Base for the goods and order UI tests: it starts HomeActivity before each test and gives
 * subclasses short ways to reach the top fragment's views. It also opens a goods detail from the
 * goods tab, gets the list of a pager page, and reads the latest toast. Every view lookup goes
 * through top(), so a helper reads the fragment on top at the moment of the call, not the one that
 * was on top when the test began.
 */
package solvivan.org.homeba_cn.goods

import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Before
import org.robolectric.shadows.ShadowToast
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.StandInTest
import solvivan.org.homeba_cn.data.domain.Goods
import solvivan.org.homeba_cn.list
import solvivan.org.homeba_cn.openTab
import solvivan.org.homeba_cn.row
import solvivan.org.homeba_cn.rows
import solvivan.org.homeba_cn.text
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.base.SupportFragment
import solvivan.org.homeba_cn.view.fragment.GoodsDetailFragment
import solvivan.org.homeba_cn.waitUntil

/** Goods screens, opened from the home tabs as the user opens them. */
abstract class GoodsTest : StandInTest() {
    /**
     * Set again before each test; every helper below depends on it.
     */
    lateinit var home: HomeActivity

    @Before
    fun openHome() {
        home = start(HomeActivity::class.java)
    }

    /**
     * The !! makes a test fail at once if no fragment is shown.
     */
    fun top(): SupportFragment = SupportFragment.topFragment(home.supportFragmentManager)!!

    fun view(id: Int): View = top().view!!.findViewById(id)

    fun text(id: Int) = (view(id) as TextView).text.toString()

    fun click(id: Int) = view(id).performClick()

    /**
     * Maps f over the direct children of a view group in child order, such as the names of the
     * meta rows.
     */
    fun <T> children(id: Int, f: (View) -> T) = (view(id) as ViewGroup).let { g -> (0 until g.childCount).map { f(g.getChildAt(it)) } }

    /** the goods tab's tile of this goods opens its detail, which is shown once loaded */
    fun openGoods(position: Int): GoodsDetailFragment {
        // Waits for the tile to exist, then for the detail's title to equal that tile's goods
        // title, so callers get a detail that has loaded its goods.
        val list = home.openTab(R.id.tabGoods).list()
        waitUntil { list.rows().size > position }
        list.row(position).performClick()
        val detail = top() as GoodsDetailFragment
        waitUntil { text(R.id.goodsTitle) == (list.rows()[position] as Goods).title }
        return detail
    }

    /** the goods list of a ViewPager's page, once the page is made */
    fun page(pager: ViewPager, i: Int): RecyclerView {
        // instantiateItem hands back the page's existing fragment when there is one; the wait
        // covers a page whose fragment has not yet made its view.
        val adapter = pager.adapter as FragmentStatePagerAdapter
        waitUntil { (adapter.instantiateItem(pager, i) as SupportFragment).view != null }
        return (adapter.instantiateItem(pager, i) as SupportFragment).list()
    }

    /**
     * The app's toasts use their own view, so the text is read from its content id; the result is
     * null when no toast has been recorded.
     */
    fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.content)?.text?.toString()

    fun titles(list: RecyclerView) = list.rows().map { (it as Goods).title }
}
