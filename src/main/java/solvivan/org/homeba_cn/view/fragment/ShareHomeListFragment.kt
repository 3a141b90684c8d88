/*
 * Runs a paged, pull-to-refresh list of share homes with a banner header shown only when the
 * banner has items, plus an error view with retry. refresh hides the error view and asks the
 * presenter for the banner and for the first page; these answers come back separately through
 * showBanner and refreshList. Load-more and pull-to-refresh block each other until the matching
 * callback arrives. A failed refresh shows the error view, whose retry button calls refresh again.
 */
package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.RelativeLayout
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Picture
import solvivan.org.homeba_cn.data.domain.ShareHome
import solvivan.org.homeba_cn.data.image.ImageLoader
import solvivan.org.homeba_cn.presenter.ShareHomePresenter
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.utils.PriceFormatter
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.adapter.ShareHomeListAdapter
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.ShareHomeListView
import solvivan.org.homeba_cn.view.widgets.MBanner.MBanner
import com.chad.library.adapter.base.BaseQuickAdapter
import kotlinx.android.synthetic.main.fragment_share_home_list.*
import kotlinx.android.synthetic.main.item_image.view.*

/**
 * 首页第三个 tab：分享家列表，顶部横幅
 */
class ShareHomeListFragment : BaseFragment<HomeActivity, ShareHomePresenter>(), ShareHomeListView {

    // Built once in initView and reused; it is only attached as a list header while it has items.
    private lateinit var banner: MBanner<Picture>
    private lateinit var adapter: ShareHomeListAdapter

    override val resId: Int
        get() = R.layout.fragment_share_home_list

    override fun initPresenter() = ShareHomePresenter(this)

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Each banner page is a full-width image of bannerHeight, and tapping it opens item.href
        // through Navigator.openUrlSchema.
        banner = MBanner(context) { item, _ ->
            val container = View.inflate(context, R.layout.item_image, null)
            container.iv.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, PriceFormatter.bannerHeight())
            ImageLoader.load(context, container.iv, item.picture, R.mipmap.img_placeholder_banner750)
            container.setOnClickListener { Navigator.openUrlSchema(this, item.href, context) }
            container
        }
        adapter = ShareHomeListAdapter(R.layout.item_explore_share_home, ArrayList(), this, mActivity)
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            //加载更多时先禁用下拉刷新
            swipeRefresh.setEnableRefresh(false)
            mPresenter.fetchListData(false)
        })
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        recyclerView.adapter = adapter
        swipeRefresh.setOnRefreshListener {
            // Load-more stays off until refreshList turns it back on.
            adapter.setEnableLoadMore(false)
            refresh()
        }
        tvRetry.setOnClickListener { refresh() }
    }

    override fun initData() {
        refresh()
    }

    private fun refresh() {
        // Hidden on every attempt, so a retry that succeeds clears the earlier error.
        errorView.visibility = View.GONE
        mPresenter.fetchBanner()
        mPresenter.fetchListData()
    }

    override fun showBanner(data: List<Picture>) {
        // The banner gets the new data even when it is empty, before the header decision.
        banner.refresh(data)
        if (data.isEmpty()) {
            // The banner is the only header added in this code, so this detaches it when there is
            // nothing to show.
            adapter.removeAllHeaderView()
        } else if (banner.parent == null) {
            adapter.addHeaderView(banner)
        }
    }

    override fun refreshList(list: List<ShareHome>) {
        swipeRefresh.finishRefresh()
        adapter.setEnableLoadMore(true)
        adapter.setNewData(list)
    }

    override fun loadMoreList(list: List<ShareHome>?) {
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

    //刷新失败：显示重试
    override fun error() {
        swipeRefresh.finishRefresh()
        errorView.visibility = View.VISIBLE
    }
}
