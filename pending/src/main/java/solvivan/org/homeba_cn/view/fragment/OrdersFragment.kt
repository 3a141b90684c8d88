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
import com.a.a.a.a.c_2
import com.scwang.smartrefresh.layout.api.RefreshLayout
import io.reactivex.c.g
import kotlinx.android.synthetic.main.fragment_orders.*
import kotlin.properties.Delegates

class OrdersFragment : BaseFragment<HomeActivity, OrdersPresenter>(), OrdersView {
    override val resId: Int
        get() = R.layout.fragment_orders

    override fun initPresenter(): OrdersPresenter {
        return OrdersPresenter(this)
    }

    val mData: MutableList<Order> = mutableListOf()

    override fun initView(view: View, savedInstanceState: Bundle?) {
        adapter = OrdersAdapter(mData, R.layout.item_order, this)
        adapter.a(object : c_2.b {
            override fun a() {
                swipeRefresh.b(false)
                mPresenter.fetchData(false)
            }

        })

        emptyContent.text = getString(R.string.empty_order)

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(GoodsItemDecoration())
        recyclerView.adapter = adapter

        swipeRefresh.a(object : com.scwang.smartrefresh.layout.e.d {
            override fun a_(refreshLayout: RefreshLayout) {
                refresh()
            }
        })

        back.setOnClickListener {
            back()
        }
        title.text = getString(R.string.my_orders)
    }

    fun refresh() {
        adapter.d(false)
        mPresenter.fetchData()
        swipeRefresh.r()
    }

    private var adapter: OrdersAdapter by Delegates.notNull()
    override fun initData() {
        refresh()

        addSubscription(EventBus.subscribe(OrderEvent::class.java).j(g {
            val order = it.order
            if (order == null) {
                refresh()
                return@g
            }
            val data = adapter.q()
            var toIndex = -1
            for ((i, item) in data.withIndex()) {
                if (item.id == order.id) {
                    toIndex = i
                }
            }
            if (toIndex != -1) {
                adapter.q()[toIndex] = order
                adapter.c(toIndex)
            }
        }))
    }

    override fun loadMoreFail() {
        swipeRefresh.b(true)
        adapter.o()
    }

    override fun refreshListData(arrayList: List<Order>) {
        if (arrayList.size > 0) {
            emptyView?.visibility = View.GONE
        } else {
            emptyView?.visibility = View.VISIBLE
        }
        swipeRefresh?.n()
        adapter.d(true)
        adapter.a(arrayList)
    }

    override fun loadMoreSuccess(arrayList: List<Order>?) {
        swipeRefresh.b(true)
        if (arrayList != null) {
            adapter.b(arrayList)
            recyclerView.post { adapter.n() }
        } else {
            recyclerView.post { adapter.m() }
        }

    }
}
