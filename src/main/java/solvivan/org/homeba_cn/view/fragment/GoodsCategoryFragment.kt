/*
 * Shows the goods categories as a vertical list with pull-to-refresh. GoodsCategoryPresenter
 * fetches the list. It answers through refreshListData with the items or through error, and both
 * stop the refresh animation. Tapping a row hands the adapter's category list and the tapped
 * position to Navigator.openCategory. The adapter is created in initView, so initView must run
 * before any presenter callback that touches it.
 */
package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Category
import solvivan.org.homeba_cn.presenter.GoodsCategoryPresenter
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.adapter.CategoryAdapter
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.GoodsCategoryView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_category.*

class GoodsCategoryFragment: BaseFragment<HomeActivity, GoodsCategoryPresenter>(), GoodsCategoryView {
    override fun handleArguments(args: Bundle) {

    }

    override val resId: Int  = R.layout.fragment_category

    override fun initView(view: View, savedInstanceState: Bundle?) {
        view.findViewById<ImageView>(R.id.back).setOnClickListener {
            back()
        }

        view.findViewById<TextView>(R.id.title).text = getString(R.string.category)
        view.findViewById<View>(R.id.titleDivider).visibility = View.VISIBLE


        // The adapter starts on the empty mData list. Its click callback passes along whatever
        // list and position the adapter reports, unchanged.
        adapter = CategoryAdapter(R.layout.item_category, mData, this){ categories, pos ->
            Navigator.openCategory(this@GoodsCategoryFragment, categories, pos)
        }
        // A load-more footer is installed, but load-more is turned off on both the adapter and the
        // refresh layout. Only pull-to-refresh reloads the data.
        adapter.setLoadMoreView(com.chad.library.adapter.base.loadmore.SimpleLoadMoreView())
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setEnableLoadMore(false)
        view.findViewById<SmartRefreshLayout>(R.id.swipeRefresh)
            .setEnableLoadmore(false)
        view.findViewById<RecyclerView>(R.id.recyclerView)
            .layoutManager = LinearLayoutManager(activity)

        // Each pull-down asks the presenter for the full list again. The result arrives through
        // refreshListData or error.
        view.findViewById<SmartRefreshLayout>(R.id.swipeRefresh)
            .setOnRefreshListener(OnRefreshListener { refreshLayout ->
                mPresenter.fetchListData()
            })
    }

    override fun initData() {
        mPresenter.fetchListData()
        // autoRefresh shows the refresh indicator on first load, so the user sees progress until
        // the presenter answers.
        swipeRefresh.autoRefresh()
    }

    override fun initPresenter() = GoodsCategoryPresenter(this)

    val mData: MutableList<Category> = arrayListOf()
    private lateinit var adapter: CategoryAdapter
    // setNewData replaces every adapter row with the fetched list instead of appending. For
    // example, a second refresh returning 5 categories leaves exactly 5 rows.
    override fun refreshListData(arrayList: List<Category>) {
        swipeRefresh.finishRefresh()
        adapter.setNewData(arrayList)
    }

    // On failure only the spinner is stopped; rows already shown stay in place.
    override fun error() {
        swipeRefresh.finishRefresh()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
