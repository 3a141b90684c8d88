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
import com.a.a.a.a.c_2
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.e.d
import io.reactivex.c.g
import kotlin.properties.Delegates
import kotlinx.android.synthetic.main.fragment_goods_collection.*

class GoodsCollectionListFragment : BaseFragment<HomeActivity, GoodsCollectionListPresenter>(),GoodsCollectionListView {
    override val resId: Int
        get() = R.layout.fragment_goods_collection

    override fun initView(view: View, savedInstanceState: Bundle?) {
        adapter = GoodListAdapter(mData, R.layout.item_goods, mActivity.rxFresco)
        adapter.a(object :c_2.b{
            override fun a() {
                swipeRefresh.b(false)
                presenter.fetchListData(false)
            }
        })
        val manager = GridLayoutManager(mActivity, 2,LinearLayoutManager.VERTICAL,false)
        recyclerView.layoutManager = manager
        recyclerView.a(GoodsItemDecoration())
        recyclerView.adapter = adapter
        swipeRefresh.a(object : d {
            override fun a_(layout: RefreshLayout) {
                adapter.d(false)
                presenter.fetchListData()
            }
        })
    }
    override fun initPresenter(): GoodsCollectionListPresenter = GoodsCollectionListPresenter(this)
    val mData: MutableList<Goods> = ArrayList()

    private var adapter: GoodListAdapter by Delegates.notNull()

    override fun initData() {
        presenter.fetchListData()
        swipeRefresh.n()

        // Keeps the list in sync with like changes posted from other screens
        addDisposable(EventBus.toObservable(Goods::class.java).j(object :g<Goods>{
            override fun a(goods: Goods) {
                if (goods.is_liked) {
                    val goods1 = adapter.q().findLast { it.id == goods.id }
                    if (goods1 == null) {
                        adapter.q().add(goods)
                        adapter.f()
                    }
                } else {
                    val indexOfLast = adapter.q().indexOfLast { it.id == goods.id  && !it.is_liked }
                    if (indexOfLast != -1) {
                        adapter.q().removeAt(indexOfLast)
                        if (adapter.q().size == 0) {
                            adapter.f()
                        } else {
                            adapter.e(indexOfLast)
                        }
                    }
                }
                if (adapter.q().size == 0) {
                    emptyView.visibility = View.VISIBLE
                } else {
                    emptyView.visibility = View.GONE
                }
            }
        }))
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

    override fun loadMoreFail() {
        swipeRefresh.b(true)
        adapter.o()
    }

    override fun refreshListData(arrayList: List<Goods>) {
        swipeRefresh.n()
        adapter.d(true)
        adapter.a(arrayList)
        if (arrayList.size == 0) {
            emptyView.visibility = View.VISIBLE
        } else {
            emptyView.visibility = View.GONE
        }
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }
}
