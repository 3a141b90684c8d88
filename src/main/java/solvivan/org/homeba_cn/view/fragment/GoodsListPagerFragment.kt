/*
 * Shows the goods of one category as a two-column grid with pull-to-refresh and paged load-more,
 * fed by GoodsListPagerPresenter. The category id travels from instance() through the fragment
 * arguments into mCategoryId, and every fetchListData call carries it. Refresh and load-more
 * exclude each other: starting one disables the other, and each presenter callback turns it back
 * on.
 */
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

import com.chad.library.adapter.base.BaseQuickAdapter

import kotlinx.android.synthetic.main.fragment_goods_list_pager.*

import kotlin.properties.Delegates

class GoodsListPagerFragment : BaseFragment<HomeActivity, GoodsListPagerPresenter>(), GoodsListPagerView {
    override fun initPresenter() = GoodsListPagerPresenter(this)

    override val resId: Int
        get() = R.layout.fragment_goods_list_pager

    companion object {
        /**
         * Create pages through this factory so handleArguments finds the id under the "id" key; a
         * fragment built without it reads 0 from getInt.
         */
        fun instance(categoryId: Int) =
                GoodsListPagerFragment().apply {
                    arguments = Bundle().apply {
                        putInt("id", categoryId)
                    }
                }
    }

    /**
     * Set in initView; any earlier read throws IllegalStateException.
     */
    private var adapter: GoodListAdapter by Delegates.notNull()

    val mData: MutableList<Goods> = ArrayList()
    private var mCategoryId: Int = 0

    override fun handleArguments(args: Bundle) {
        mCategoryId = args.getInt("id")
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        adapter = GoodListAdapter(mData, R.layout.item_goods, mActivity.getActivityContext())
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            swipeRefresh.setEnableRefresh(false)
            // Load-more passes false, unlike the refresh call, and blocks pull-to-refresh until
            // showMoreData or onLoadMoreError enables it again.
            mPresenter.fetchListData(mCategoryId, false)
        })

        val layoutManager = GridLayoutManager(mActivity, 2, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(GoodsItemDecoration())
        recyclerView.adapter = adapter


        swipeRefresh.setOnRefreshListener {
            // Here the indicator stays open until showRefreshData or onRefreshError calls
            // finishRefresh.
            adapter.setEnableLoadMore(false)
            mPresenter.fetchListData(mCategoryId)
        }

    }

    override fun initData() {
        mPresenter.fetchListData(mCategoryId)

        // Starts the refresh indicator for the first load; finishRefresh in the refresh callbacks
        // ends it.
        swipeRefresh.autoRefresh()

    }

    override fun onLoadMoreError() {
        swipeRefresh.setEnableRefresh(true)
        adapter.loadMoreFail()
    }

    override fun showMoreData(arrayList: List<Goods>?) {
        swipeRefresh.setEnableRefresh(true)
        // Null ends paging with loadMoreEnd; a non-null list, even an empty one, is appended, and
        // loadMoreComplete is posted to run after the change made by addData.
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
        adapter.setEnableLoadMore(true);
        adapter.setNewData(arrayList)
    }

    //刷新失败：保留原来的列表
    override fun onRefreshError() {
        // Closes the indicator and turns load-more back on, since the refresh listener disabled
        // it.
        swipeRefresh.finishRefresh()
        adapter.setEnableLoadMore(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
