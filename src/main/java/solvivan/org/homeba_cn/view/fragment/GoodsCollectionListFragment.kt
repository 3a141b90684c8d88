/*
 * Shows the user's liked goods as a two-column grid that the presenter fills page by page. A
 * pull-to-refresh turns load-more off, and a load-more turns refresh off. The presenter callbacks
 * below turn the other one back on once the request ends. An event-bus subscription started in
 * initData keeps the grid in step with like changes, adding newly liked goods and dropping unliked
 * ones. initView must run before initData, because the adapter is only assigned there.
 */
package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Goods
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.presenter.GoodsCollectionListPresenter
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.adapter.GoodListAdapter
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.GoodsCollectionListView
import solvivan.org.homeba_cn.view.widgets.GoodsItemDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import io.reactivex.functions.Consumer
import kotlin.properties.Delegates
import kotlinx.android.synthetic.main.fragment_goods_collection.*

class GoodsCollectionListFragment : BaseFragment<HomeActivity, GoodsCollectionListPresenter>(),GoodsCollectionListView {
    override val resId: Int
        get() = R.layout.fragment_goods_collection

    override fun initView(view: View, savedInstanceState: Bundle?) {
        adapter = GoodListAdapter(mData, R.layout.item_goods, mActivity.getActivityContext())
        adapter.setOnLoadMoreListener(object :BaseQuickAdapter.RequestLoadMoreListener{
            override fun onLoadMoreRequested() {
                // Refresh stays off while a page loads so both requests can't run at once;
                // showMoreData or onLoadMoreError turns it back on.
                swipeRefresh.setEnableRefresh(false)
                // Passes false, unlike the refresh path, which uses the default argument.
                mPresenter.fetchListData(false)
            }
        })
        val manager = GridLayoutManager(mActivity, 2,LinearLayoutManager.VERTICAL,false)
        recyclerView.layoutManager = manager
        recyclerView.addItemDecoration(GoodsItemDecoration())
        recyclerView.adapter = adapter
        swipeRefresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(layout: RefreshLayout) {
                // Load-more stays off during a refresh; showRefreshData or onRefreshError turns it
                // back on.
                adapter.setEnableLoadMore(false)
                mPresenter.fetchListData()
            }
        })
    }
    override fun initPresenter(): GoodsCollectionListPresenter = GoodsCollectionListPresenter(this)
    val mData: MutableList<Goods> = ArrayList()

    // Reading this before initView assigns it throws, because of the notNull delegate.
    private var adapter: GoodListAdapter by Delegates.notNull()

    override fun initData() {
        mPresenter.fetchListData()
        swipeRefresh.finishRefresh()

        // Keeps the list in sync with like changes posted from other screens
        addSubscription(EventBus.toObservable(Goods::class.java).subscribe(object :Consumer<Goods>{
            override fun accept(goods: Goods) {
                if (goods.is_liked) {
                    // A liked item is appended only when no item with the same id is listed, so
                    // repeated events don't duplicate it.
                    val listed = adapter.data.findLast { it.id == goods.id }
                    if (listed == null) {
                        adapter.data.add(goods)
                        adapter.notifyDataSetChanged()
                    }
                } else {
                    val indexOfLast = adapter.data.indexOfLast { it.id == goods.id }
                    if (indexOfLast != -1) {
                        adapter.data.removeAt(indexOfLast)
                        // If the last item was removed, the whole list is redrawn; otherwise only
                        // that row is animated out, e.g. removing index 2 of 4 notifies position
                        // 2.
                        if (adapter.data.size == 0) {
                            adapter.notifyDataSetChanged()
                        } else {
                            adapter.notifyItemRemoved(indexOfLast)
                        }
                    }
                }
                // The empty view is updated after every event, whether or not the list changed.
                if (adapter.data.size == 0) {
                    emptyView.visibility = View.VISIBLE
                } else {
                    emptyView.visibility = View.GONE
                }
            }
        }))
    }

    override fun showMoreData(arrayList: List<Goods>?) {
        swipeRefresh.setEnableRefresh(true)
        // A null list means there are no more pages, so the footer shows the end state instead of
        // completing.
        if (arrayList != null) {
            adapter.addData(arrayList)
            // Posted to the RecyclerView's message queue, so it runs after the current call
            // instead of inline.
            recyclerView.post {
                adapter.loadMoreComplete()
            }
        } else {
            recyclerView.post {
                adapter.loadMoreEnd()
            }
        }
    }

    override fun onLoadMoreError() {
        swipeRefresh.setEnableRefresh(true)
        // The list keeps the items it already has; the footer shows the failure state.
        adapter.loadMoreFail()
    }

    override fun showRefreshData(arrayList: List<Goods>) {
        swipeRefresh.finishRefresh()
        adapter.setEnableLoadMore(true)
        // Replaces the whole list; an empty result shows the empty view instead of the grid.
        adapter.setNewData(arrayList)
        if (arrayList.size == 0) {
            emptyView.visibility = View.VISIBLE
        } else {
            emptyView.visibility = View.GONE
        }
    }



    //刷新失败：保留原来的列表
    override fun onRefreshError() {
        swipeRefresh.finishRefresh()
        adapter.setEnableLoadMore(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
