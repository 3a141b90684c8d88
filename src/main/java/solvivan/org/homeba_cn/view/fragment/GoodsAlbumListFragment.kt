/*
 * Shows goods for a discovery id in a two-column grid, with pull-to-refresh and paging through
 * GoodsAlbumListPresenter. The first load and every refresh call fetchListData(id), and load-more
 * calls fetchListData(id, false). The presenter answers through refreshList, loadMoreList or
 * loadMoreFail. The two gestures lock each other out: load-more turns refresh off until its result
 * arrives, and refresh turns load-more off until refreshList turns it back on.
 */
package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Goods
import solvivan.org.homeba_cn.presenter.GoodsAlbumListPresenter
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.adapter.GoodListAdapter
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.GoodsAlbumListView
import solvivan.org.homeba_cn.view.widgets.GoodsItemDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_goods_album_list.*
import kotlin.properties.Delegates

class GoodsAlbumListFragment : BaseFragment<HomeActivity, GoodsAlbumListPresenter>(), GoodsAlbumListView {
    /**
     * Delegates.notNull throws if the adapter is read before initView assigns it, for example by a
     * presenter callback that arrives before the view exists.
     */
    private var adapter: GoodListAdapter by Delegates.notNull()

    /**
     * The adapter's starting backing list, passed to GoodListAdapter in initView.
     */
    val mData: MutableList<Goods> = ArrayList()

    private var mDiscoveryId:Int = 0
    private var mType:Int = TYPE_ALBUM

    companion object {
        val TYPE_ALBUM = 0
        val TYPE_GOODS_RELATED = 1

        /**
         * Packs id and type under the keys "id" and "type", which handleArguments reads back. Type
         * defaults to TYPE_ALBUM.
         */
        fun instance(id: Int, type: Int = TYPE_ALBUM): GoodsAlbumListFragment {
            val bundle = Bundle()
            bundle.putInt("id", id)
            bundle.putInt("type",type)
            val fragment = GoodsAlbumListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override val resId: Int
        get() = R.layout.fragment_goods_album_list

    override fun initPresenter(): GoodsAlbumListPresenter  = GoodsAlbumListPresenter(this)

    override fun handleArguments(args: Bundle) {
        mDiscoveryId = args.getInt("id")
        mType = args.getInt("type")
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        adapter = GoodListAdapter(mData, R.layout.item_goods, this)
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Refresh is turned off so a pull cannot start a reload while a page is being
                // fetched. loadMoreList or loadMoreFail turns it back on.
                swipeRefresh.setEnableRefresh(false)
                mPresenter.fetchListData(mDiscoveryId, false)
            }
        })
        val grid = GridLayoutManager(mActivity, 2, GridLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = grid
        recyclerView.addItemDecoration(GoodsItemDecoration())
        recyclerView.adapter = adapter
        swipeRefresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout?) {
                // The pull indicator is closed at once, before the presenter returns data.
                swipeRefresh.finishRefresh()
                // Load-more is turned off so paging cannot run during the reload. refreshList
                // turns it back on.
                adapter.setEnableLoadMore(false)
                mPresenter.fetchListData(mDiscoveryId)
            }

        })
        view.findViewById<ImageView>(R.id.back).setOnClickListener {
            back()
        }
        view.findViewById<TextView>(R.id.title).text = getString(R.string.goods_album)
    }

    override fun initData() {
        mPresenter.fetchListData(mDiscoveryId)
        // Closes any refresh indicator right after the first request is sent, without waiting for
        // the result.
        swipeRefresh.finishRefresh()
    }

    override fun loadMoreFail() {
        // Refresh is turned back on so the user can retry by pulling after a failed page load.
        swipeRefresh.setEnableRefresh(true)
        adapter.loadMoreFail()
    }

    override fun refreshList(arrayList: List<Goods>) {
        swipeRefresh.finishRefresh()
        adapter.setEnableLoadMore(true)
        // setNewData replaces the current items instead of appending to them, unlike addData in
        // loadMoreList.
        adapter.setNewData(arrayList)
    }

    override fun loadMoreList(arrayList: List<Goods>?) {
        swipeRefresh.setEnableRefresh(true)
        // A null list marks the end of paging and calls loadMoreEnd. An empty non-null list still
        // goes through addData and loadMoreComplete.
        if (arrayList != null) {
            adapter.addData(arrayList)
            // post delays the completion call until a later pass of the UI thread's message queue,
            // after the addData call has been handled.
            recyclerView.post {
                adapter.loadMoreComplete()
            }
        } else {
            recyclerView.post {
                adapter.loadMoreEnd()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
