/*
 * Shows the user's share-home list in a pull-to-refresh list, with loading driven by a presenter.
 * initView builds the adapter over mData and wires refresh, retry and back, and initData starts
 * the first load through refresh. The presenter answers either through refreshListData, which
 * swaps in the new list and re-enables load-more, or through error, which stops the refresh
 * indicator and shows the error view. Load-more never fetches further pages, because each request
 * ends it at once.
 */
package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.ShareHome
import solvivan.org.homeba_cn.presenter.UserShareHomePresenter
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.adapter.ShareHomeListAdapter
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.UserShareHomeListView
import solvivan.org.homeba_cn.view.widgets.AdapterEmptyView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.fragment_user_share_home.*

import java.util.ArrayList

class UserShareHomeListFragment : BaseFragment<HomeActivity, UserShareHomePresenter>(), UserShareHomeListView {

    private lateinit var adapter: ShareHomeListAdapter

    /**
     * Starting list given to the adapter. Later results arrive through setNewData rather than
     * being added here.
     */
    val mData: MutableList<ShareHome> = ArrayList()

    override val resId: Int
        get() = R.layout.fragment_user_share_home

    override fun initPresenter(): UserShareHomePresenter = UserShareHomePresenter(this)

    override fun handleArguments(args: Bundle) {
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        adapter = ShareHomeListAdapter(
                R.layout.item_explore_share_home,
                mData,
                mActivity.getActivityContext(),
                mActivity
        )
        adapter.setLoadMoreView(AdapterEmptyView())
        // Any load-more request is answered by ending load-more, so only the first fetched list is
        // ever shown. The call is posted so it runs after the current callback.
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                recyclerView.post { adapter.loadMoreEnd() }
            }
        })
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(mActivity)

        swipeRefresh.setOnRefreshListener(OnRefreshListener {
            // Load-more stays off while a pull refresh runs, and refreshListData turns it back on
            // when data arrives.
            adapter.setEnableLoadMore(false)
            mPresenter.fetchListData()
        })

        view.findViewById<TextView>(R.id.tvRetry).setOnClickListener { refresh() }

        back.setOnClickListener { back() }
        title.text = getString(R.string.my_share_home)
    }

    /**
     * Hides any earlier error, requests data and starts the refresh indicator. The retry button
     * and initData both use this.
     */
    fun refresh() {
        errorView.visibility = View.GONE
        mPresenter.fetchListData()
        swipeRefresh.autoRefresh()
    }

    override fun initData() {
        refresh()
    }

    override fun refreshListData(arrayList: List<ShareHome>) {
        errorView.visibility = View.GONE
        swipeRefresh.finishRefresh()
        adapter.setEnableLoadMore(true)
        adapter.setNewData(arrayList)
    }

    override fun error() {
        // The list data already shown is left as it was, and only the error view becomes visible.
        swipeRefresh.finishRefresh()
        errorView.visibility = View.VISIBLE
    }
}
