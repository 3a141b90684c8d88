package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Goods
import solvivan.org.homeba_cn.presenter.GoodsListPagerPresenter
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.adapter.GoodListAdapter
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.GoodsListPagerView
import solvivan.org.homeba_cn.view.widgets.GoodsItemDecoration

import com.a.a.a.a.c_2

import kotlinx.android.synthetic.main.fragment_goods_list_pager.*

import kotlin.properties.Delegates

class GoodsListPagerFragment : BaseFragment<HomeActivity, GoodsListPagerPresenter>(), GoodsListPagerView {
    override fun initPresenter() = GoodsListPagerPresenter(this)

    override val resId: Int
        get() = R.layout.fragment_goods_list_pager

    companion object {
        fun instance(categoryId: Int) =
                GoodsListPagerFragment().apply {
                    arguments = Bundle().apply {
                        putInt("id", categoryId)
                    }
                }
    }

    private var adapter: GoodListAdapter by Delegates.notNull()

    val mData: MutableList<Goods> = ArrayList()
    private var mCategoryId: Int = 0

    override fun handleArguments(args: Bundle) {
        mCategoryId = args.getInt("id")
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        adapter = GoodListAdapter(mData, R.layout.item_goods, mActivity.getActivityContext())
        adapter.a(c_2.b {
            swipeRefresh.b(false)
            mPresenter.fetchListData(mCategoryId, false)
        })

        val layoutManager = GridLayoutManager(mActivity, 2, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.a(GoodsItemDecoration())
        recyclerView.adapter = adapter


        swipeRefresh.a {
            adapter.d(false)
            mPresenter.fetchListData(mCategoryId)
        }

    }

    override fun initData() {
        mPresenter.fetchListData(mCategoryId)

        swipeRefresh.r()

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
        adapter.d(true);
        adapter.a(arrayList)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
