/*
 * Lists scenes with pull-to-refresh and paged loading. The first load comes from an automatic
 * refresh. Load-more disables pull-to-refresh until loadMoreData or loadMoreError runs, and a
 * refresh disables load-more until refreshData runs. Scroll handling reuses
 * SceneCollectionListFragment.ScrollListener.
 */
package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Scene
import solvivan.org.homeba_cn.presenter.SceneListPresenter
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.adapter.SceneListAdapter
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.SceneListView
import solvivan.org.homeba_cn.view.widgets.GoodsItemDecoration
import kotlinx.android.synthetic.main.fragment_scene_list.*

/**
 * 场景列表：下拉刷新、加载更多，点击进入场景详情
 */
class SceneListFragment : BaseFragment<HomeActivity, SceneListPresenter>(), SceneListView {
    private lateinit var adapter: SceneListAdapter

    override val resId: Int
        get() = R.layout.fragment_scene_list

    override fun initPresenter() = SceneListPresenter(this)

    override fun initView(view: View, savedInstanceState: Bundle?) {
        back.setOnClickListener { back() }
        title.text = getString(R.string.scenes)
        adapter = SceneListAdapter(R.layout.item_scene, ArrayList(), this)
        adapter.setOnLoadMoreListener {
            swipeRefresh.setEnableRefresh(false)
            // false asks for the next page; the refresh listener's no-argument call asks for the
            // first page.
            mPresenter.fetchListData(false)
        }
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        recyclerView.addItemDecoration(GoodsItemDecoration())
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(SceneCollectionListFragment.ScrollListener())
        swipeRefresh.setOnRefreshListener {
            // Load-more stays off until refreshData turns it back on.
            adapter.setEnableLoadMore(false)
            mPresenter.fetchListData()
        }
    }

    override fun initData() {
        // The first fetch goes through the refresh listener set above instead of calling the
        // presenter directly.
        swipeRefresh.autoRefresh()
    }

    override fun refreshData(list: List<Scene>) {
        swipeRefresh.finishRefresh()
        adapter.setEnableLoadMore(true)
        adapter.setNewData(list)
    }

    override fun loadMoreData(list: List<Scene>?) {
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

    override fun loadMoreError() {
        swipeRefresh.setEnableRefresh(true)
        adapter.loadMoreFail()
    }

    override fun error() {
        // A failed refresh only stops the indicator; the current rows stay.
        swipeRefresh.finishRefresh()
    }
}
