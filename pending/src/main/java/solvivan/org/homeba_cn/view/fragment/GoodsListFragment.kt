package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import solvivan.org.homeba_cn.App
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Goods
import solvivan.org.homeba_cn.data.event.MsgEvent
import solvivan.org.homeba_cn.data.net.ApiClient
import solvivan.org.homeba_cn.presenter.GoodsListPresenter
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.adapter.GoodListAdapter
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.GoodsListView
import solvivan.org.homeba_cn.view.widgets.GoodsItemDecoration

import com.a.a.a.a.c_2

import kotlinx.android.synthetic.main.fragment_goods_list.*

import kotlin.properties.Delegates

class GoodsListFragment : BaseFragment<HomeActivity, GoodsListPresenter>(), GoodsListView {
    override fun initPresenter() = GoodsListPresenter(this)

    override val resId: Int
        get() = R.layout.fragment_goods_list


    private var adapter: GoodListAdapter by Delegates.notNull()

    val mData: MutableList<Goods> = ArrayList()
    override fun initView(view: View, savedInstanceState: Bundle?) {
        ivMsg.isSelected = false
        ivMsg.setOnClickListener {
            if (checkLogin()) {
                Navigator.toMessage(mActivity.getActivityContext())
                ivMsg.isSelected = false
            }
        }

        shoppingCart.setOnClickListener {
            if (checkLogin()) {
                Navigator.toShoppingCart(mActivity.getActivityContext())
            }
        }


        goodsCategory.visibility = View.VISIBLE
        goodsCategory.setOnClickListener {
            Navigator.toGoodsCategory(mActivity.getActivityContext())
        }


        adapter = GoodListAdapter(mData, R.layout.item_goods, mActivity.getActivityContext())
        adapter.a(c_2.b {
            swipeRefresh.b(false)
            mPresenter.fetchListData(false)
        })

        val layoutManager = GridLayoutManager(mActivity, 2, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.a(GoodsItemDecoration())
        recyclerView.adapter = adapter



        swipeRefresh.a {
            swipeRefresh.n()
            adapter.d(false)
            mPresenter.fetchListData()
        }

    }

    override fun initData() {

        mPresenter.fetchListData()

        swipeRefresh.n()

        addSubscription(ApiClient.EventBus.toObservable(MsgEvent::class.java).j {
            msg ->
            this.ivMsg?.let{
                it.isSelected = App.hasUnreadMessage()
            }

        })
    }

    override fun loadMoreFail() {
        swipeRefresh.b(true)
        adapter.o()
    }

    override fun loadMoreSuccess(arrayList: List<Goods>?) {
        swipeRefresh.b(true)
        if (arrayList != null) {
            adapter.b(arrayList)
            recyclerView.post {
                adapter.n()
            }
        } else {
            recyclerView.post {
                adapter.m()
            }
        }
    }

    override fun refreshListData(arrayList: List<Goods>) {
        swipeRefresh.n()
        adapter.d(true)
        adapter.a(arrayList)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
