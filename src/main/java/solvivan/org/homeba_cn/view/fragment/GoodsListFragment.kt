/*
 * Shows the home goods list as a two-column grid with pull-to-refresh and paged load-more, plus
 * header buttons for messages, cart and categories. Pull and scroll gestures call the presenter's
 * fetchListData, and the presenter answers through the GoodsListView callbacks below, which update
 * the one adapter. Refresh and load-more exclude each other: starting one disables the other, and
 * each result or error callback turns it back on. An EventBus subscription keeps the message
 * icon's selected state in step with App.getHasMsg().
 */
package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import solvivan.org.homeba_cn.App
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Goods
import solvivan.org.homeba_cn.data.event.MsgEvent
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.presenter.GoodsListPresenter
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.adapter.GoodListAdapter
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.GoodsListView
import solvivan.org.homeba_cn.view.widgets.GoodsItemDecoration

import com.chad.library.adapter.base.BaseQuickAdapter

import kotlinx.android.synthetic.main.fragment_goods_list.*

import kotlin.properties.Delegates

class GoodsListFragment : BaseFragment<HomeActivity, GoodsListPresenter>(), GoodsListView {
    override fun initPresenter() = GoodsListPresenter(this)

    override val resId: Int
        get() = R.layout.fragment_goods_list


    /**
     * Assigned in initView; reading it before then throws IllegalStateException from
     * Delegates.notNull.
     */
    private var adapter: GoodListAdapter by Delegates.notNull()

    val mData: MutableList<Goods> = ArrayList()
    override fun initView(view: View, savedInstanceState: Bundle?) {
        ivMsg.isSelected = false
        // Message and cart clicks only navigate when checkLogin() returns true; opening the
        // message center also clears the selected state that the MsgEvent handler sets.
        ivMsg.setOnClickListener {
            if (checkLogin()) {
                Navigator.toMessageCenter(mActivity.getActivityContext())
                ivMsg.isSelected = false
            }
        }

        shoppingCart.setOnClickListener {
            if (checkLogin()) {
                Navigator.toCart(mActivity.getActivityContext())
            }
        }


        goodsCategory.visibility = View.VISIBLE
        goodsCategory.setOnClickListener {
            Navigator.toGoodsCategory(mActivity.getActivityContext())
        }


        adapter = GoodListAdapter(mData, R.layout.item_goods, mActivity.getActivityContext())
        // Load-more passes false, unlike the refresh call, and disables pull-to-refresh until
        // showMoreData or onLoadMoreError enables it again.
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            swipeRefresh.setEnableRefresh(false)
            mPresenter.fetchListData(false)
        })

        val layoutManager = GridLayoutManager(mActivity, 2, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(GoodsItemDecoration())
        recyclerView.adapter = adapter



        swipeRefresh.setOnRefreshListener {
            // The indicator is closed at once rather than when data arrives, which is why
            // onRefreshError only has to restore load-more.
            swipeRefresh.finishRefresh()
            adapter.setEnableLoadMore(false)
            mPresenter.fetchListData()
        }

    }

    override fun initData() {

        mPresenter.fetchListData()

        swipeRefresh.finishRefresh()

        // The event's payload is ignored: each MsgEvent re-reads App.getHasMsg(), and ?.let skips
        // the update when ivMsg resolves to null.
        addSubscription(EventBus.toObservable(MsgEvent::class.java).subscribe {
            msg ->
            this.ivMsg?.let{
                it.isSelected = App.getHasMsg()
            }

        })
    }

    override fun onLoadMoreError() {
        swipeRefresh.setEnableRefresh(true)
        adapter.loadMoreFail()
    }

    override fun showMoreData(arrayList: List<Goods>?) {
        swipeRefresh.setEnableRefresh(true)
        // A null list marks the last page (loadMoreEnd); any non-null list, even an empty one, is
        // appended and the footer reset with loadMoreComplete, both posted so they run on a later
        // main-thread turn after addData.
        if (arrayList != null) {
            adapter.addData(arrayList)
            recyclerView.post {
                adapter.loadMoreComplete()
            }
        } else {
            recyclerView.post {
                adapter.loadMoreEnd()
            }
        }
    }

    override fun showRefreshData(arrayList: List<Goods>) {
        swipeRefresh.finishRefresh()
        adapter.setEnableLoadMore(true)
        // Replaces the whole list, whereas showMoreData appends to it.
        adapter.setNewData(arrayList)
    }

    //刷新失败：保留原来的列表
    override fun onRefreshError() {
        adapter.setEnableLoadMore(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
