/*
 * Shows the user's orders in a pull-to-refresh list that loads more pages at the bottom, leaving
 * the fetching to an OrdersPresenter. A refresh turns load-more off and calls fetchData(); a
 * load-more turns refresh off and calls fetchData(false), so the two gestures do not overlap. The
 * presenter replies through setOrders or onRefreshFailed after a refresh, and through appendOrders
 * or onLoadMoreFailed after a page, and each reply turns the other gesture back on. OrderEvent
 * posts on the EventBus either reload the list or replace one matching row.
 */
package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Order
import solvivan.org.homeba_cn.data.event.OrderEvent
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.presenter.OrdersPresenter
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.adapter.OrdersAdapter
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.OrdersView
import solvivan.org.homeba_cn.view.widgets.GoodsItemDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_orders.*
import kotlin.properties.Delegates

class OrdersFragment : BaseFragment<HomeActivity, OrdersPresenter>(), OrdersView {
    override val resId: Int
        get() = R.layout.fragment_orders

    override fun initPresenter(): OrdersPresenter {
        return OrdersPresenter(this)
    }

    /**
     * Given to the adapter as its first rows; the code below reads rows from adapter.data.
     */
    val mData: MutableList<Order> = mutableListOf()

    override fun initView(view: View, savedInstanceState: Bundle?) {
        adapter = OrdersAdapter(mData, R.layout.item_order, this)
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // appendOrders or onLoadMoreFailed turns refresh back on.
                swipeRefresh.setEnableRefresh(false)
                mPresenter.fetchData(false)
            }

        })

        emptyContent.text = getString(R.string.empty_order)

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(GoodsItemDecoration())
        recyclerView.adapter = adapter

        swipeRefresh.setOnRefreshListener(object : com.scwang.smartrefresh.layout.listener.OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refresh()
            }
        })

        back.setOnClickListener {
            back()
        }
        title.text = getString(R.string.my_orders)
    }

    fun refresh() {
        // Stays off until setOrders or onRefreshFailed turns it back on.
        adapter.setEnableLoadMore(false)
        mPresenter.fetchData()
        // The refreshing state shown here is closed by finishRefresh in setOrders or
        // onRefreshFailed.
        swipeRefresh.autoRefresh()
    }

    /**
     * Delegates.notNull throws if this is read before initView assigns it, so initData and the
     * view callbacks need initView to have run first.
     */
    private var adapter: OrdersAdapter by Delegates.notNull()
    override fun initData() {
        refresh()

        addSubscription(EventBus.toObservable(OrderEvent::class.java).subscribe(Consumer {
            val order = it.order
            // An event without an order reloads the whole list.
            if (order == null) {
                refresh()
                return@Consumer
            }
            val data = adapter.data
            var toIndex = -1
            // The loop does not break, so with duplicate ids the last match wins: for ids [5, 7,
            // 5] and an order with id 5, toIndex becomes 2. An order whose id is not in the list
            // is ignored.
            for ((i, item) in data.withIndex()) {
                if (item.id == order.id) {
                    toIndex = i
                }
            }
            if (toIndex != -1) {
                adapter.data[toIndex] = order
                adapter.notifyItemChanged(toIndex)
            }
        }))
    }

    override fun onLoadMoreFailed() {
        swipeRefresh.setEnableRefresh(true)
        adapter.loadMoreFail()
    }

    override fun setOrders(arrayList: List<Order>) {
        // The safe calls skip this step when the view is gone.
        if (arrayList.size > 0) {
            emptyView?.visibility = View.GONE
        } else {
            emptyView?.visibility = View.VISIBLE
        }
        swipeRefresh?.finishRefresh()
        adapter.setEnableLoadMore(true)
        adapter.setNewData(arrayList)
    }

    override fun appendOrders(arrayList: List<Order>?) {
        swipeRefresh.setEnableRefresh(true)
        // A null page means there is no more data, so the footer is marked as ended.
        if (arrayList != null) {
            adapter.addData(arrayList)
            recyclerView.post { adapter.loadMoreComplete() }
        } else {
            recyclerView.post { adapter.loadMoreEnd() }
        }

    }

    //刷新失败：保留原来的列表
    override fun onRefreshFailed() {
        swipeRefresh.finishRefresh()
        adapter.setEnableLoadMore(true)
    }
}
