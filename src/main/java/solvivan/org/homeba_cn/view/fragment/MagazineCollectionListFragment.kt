/*
 * Shows the liked magazines in a pull-to-refresh list with paged loading, and keeps that list in
 * step with Magazine events posted on the EventBus. Refresh and load-more exclude each other:
 * starting one disables the other, and the presenter's answer through showRefreshData,
 * showMoreData, onRefreshError or onLoadMoreFailed turns it back on. The event handler reads the
 * lateinit adapter, so initView must have run before any event arrives.
 */
package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Magazine
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.presenter.MagazineCollectionListPresenter
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.adapter.MagazineListAdapter
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.MagazineCollectionListView
import kotlinx.android.synthetic.main.fragment_magazine_collection.*

/**
 * 我喜欢的杂志：下拉刷新、加载更多；在杂志详情里喜欢、取消喜欢后跟着增减
 */
class MagazineCollectionListFragment : BaseFragment<HomeActivity, MagazineCollectionListPresenter>(), MagazineCollectionListView {
    // Starts with an empty list; setNewData replaces it on each refresh and addData appends pages.
    private lateinit var adapter: MagazineListAdapter

    override val resId: Int
        get() = R.layout.fragment_magazine_collection

    override fun initPresenter() = MagazineCollectionListPresenter(this)

    override fun initView(view: View, savedInstanceState: Bundle?) {
        adapter = MagazineListAdapter(R.layout.item_explore_magazine, ArrayList(), mActivity.getActivityContext())
        adapter.setOnLoadMoreListener {
            // Pull-to-refresh is off while a page loads, so a refresh cannot replace the list
            // mid-append; showMoreData or onLoadMoreFailed turns it back on.
            swipeRefresh.setEnableRefresh(false)
            mPresenter.fetchListData(false)
        }
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        recyclerView.adapter = adapter
        swipeRefresh.setOnRefreshListener {
            adapter.setEnableLoadMore(false)
            // The no-argument call is the refresh; the load-more listener passes false instead.
            mPresenter.fetchListData()
        }
        // Shown by the adapter whenever the list has no rows, for example after unliking the last
        // magazine.
        adapter.setEmptyView(View.inflate(context, R.layout.empty_view_collections, null))
    }

    override fun initData() {
        mPresenter.fetchListData()
        addSubscription(EventBus.toObservable(Magazine::class.java).subscribe { magazine ->
            val pos = adapter.data.indexOfFirst { it.id == magazine.id }
            // A liked magazine not yet listed is appended at the end, and an unliked one that is
            // listed is removed. Both other cases change nothing, so a repeated event never adds a
            // second row.
            if (magazine.is_liked && pos == -1) {
                adapter.data.add(magazine)
                adapter.notifyDataSetChanged()
            } else if (!magazine.is_liked && pos != -1) {
                adapter.data.removeAt(pos)
                adapter.notifyDataSetChanged()
            }
        })
    }

    override fun showRefreshData(list: List<Magazine>) {
        swipeRefresh.finishRefresh()
        adapter.setEnableLoadMore(true)
        adapter.setNewData(list)
    }

    override fun showMoreData(list: List<Magazine>?) {
        swipeRefresh.setEnableRefresh(true)
        if (list == null) {
            // Null means there are no more pages; the end marker is deferred with post instead of
            // being set inside this callback.
            recyclerView.post { adapter.loadMoreEnd() }
        } else {
            adapter.addData(list)
            adapter.loadMoreComplete()
        }
    }

    override fun onRefreshError() {
        swipeRefresh.finishRefresh()
        adapter.setEnableLoadMore(true)
    }

    override fun onLoadMoreFailed() {
        swipeRefresh.setEnableRefresh(true)
        adapter.loadMoreFail()
    }
}
