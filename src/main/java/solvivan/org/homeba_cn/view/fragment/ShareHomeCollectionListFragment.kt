/*
 * Shows a pull-to-refresh, paged list of collected ShareHome items whose rows can play inline
 * video. The presenter sends results back through refreshData, loadMoreData, loadMoreFailed and
 * error. Pull-down refresh and load-more each switch the other off until the presenter answers, so
 * the two requests do not overlap. An event-bus subscription keeps the list in step with like and
 * unlike events, adding a liked item once and removing an unliked one. A scroll listener stops the
 * playing video when its row leaves the screen, except in landscape.
 */
package solvivan.org.homeba_cn.view.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.ShareHome
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.presenter.ShareHomeCollectionListPresenter
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.adapter.ShareHomeListAdapter
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.ShareHomeCollectionListView
import solvivan.org.homeba_cn.view.widgets.AVideoPlayer
import solvivan.org.homeba_cn.view.widgets.AdapterEmptyView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import com.zhy.autolayout.utils.AutoUtils

class ShareHomeCollectionListFragment :BaseFragment<HomeActivity, ShareHomeCollectionListPresenter>(), ShareHomeCollectionListView{
    /**
     * Set in onConfigurationChanged and true only while in landscape; when true, the scroll
     * listener leaves the video playing.
     */
    private var mFull: Boolean = false //用于记录横竖屏切换
    /**
     * Given to the adapter as its starting list; later changes go through adapter.data.
     */
    val mData :MutableList<ShareHome> = mutableListOf()
    private lateinit var adapter :ShareHomeListAdapter

    override fun initPresenter()= ShareHomeCollectionListPresenter(this)
    override val resId: Int
        get() = R.layout.fragment_share_home_collection
    override fun handleArguments(args: Bundle) {}

    override fun initView(view: View, savedInstanceState: Bundle?) {
        adapter = ShareHomeListAdapter(R.layout.item_explore_share_home, mData, mActivity.getActivityContext(), activity as AppCompatActivity)
        adapter.run {
            val emptyView = AdapterEmptyView()
            // AdapterEmptyView is the footer shown while a further page loads.
            setLoadMoreView(emptyView)
        }
        adapter.setOnLoadMoreListener(  object :BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                //快速滑动加载更多，先禁用刷新接口
                requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setEnableRefresh(false)
                // false asks for the next page; refresh is switched back on in loadMoreData or
                // loadMoreFailed.
                mPresenter.fetchListData(false)
            }
        })
        //recyclerView
        val recyclerView =  requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter

        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        //SmartRefreshLayout
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).run {
            setOnRefreshListener(object : com.scwang.smartrefresh.layout.listener.OnRefreshListener{
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    //下拉刷新时，禁用加载更多，让他不会出现在adapter处于空，点击加载的情况
                    requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).finishRefresh()
                    // Load-more stays off until refreshData switches it back on.
                    adapter.setEnableLoadMore(false)
                    mPresenter.fetchListData()
                }
            })
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recycler_view: RecyclerView?, dx: Int, dy: Int){
                if(recycler_view != null){
                    val layoutManager = recycler_view.layoutManager as LinearLayoutManager
                    val firstVisible = layoutManager.findFirstVisibleItemPosition()
                    val lastVisible =  layoutManager.findLastVisibleItemPosition()
                    // A negative play position means no video is playing, so there is nothing to
                    // stop.
                    if (GSYVideoManager.instance().getPlayPosition() < 0) {
                        super.onScrolled(recycler_view, dx, dy)
                        return
                    }
                    val playPosition = GSYVideoManager.instance().getPlayPosition()
                    // Only players tagged by ShareHomeListAdapter are handled, and only when their
                    // row is off screen; with rows 3 to 6 visible, a video at position 1 or 8 is
                    // stopped.
                    if (GSYVideoManager.instance().getPlayTag() == ShareHomeListAdapter.TAG && (playPosition < firstVisible || playPosition > lastVisible)) {
                        // The holder can be null once the row is recycled, and then no progress is
                        // saved.
                        val holder = recycler_view.findViewHolderForAdapterPosition(playPosition)
                        if (holder != null && holder.itemViewType == 0) {
                            val itemView: View? = holder.itemView
                            val avVideoPlayer = itemView?.findViewById<AVideoPlayer>(R.id.video)
                            // The current playback time is stored against this position so the row
                            // can resume from it later.
                            avVideoPlayer?.saveProgress(playPosition,
                                    GSYVideoManager.instance().getMediaPlayer().getCurrentPosition())
                        }
                        // Portrait only: all players are released and the row is rebound so it no
                        // longer holds the stopped player.
                        if (!mFull) {
                            GSYVideoPlayer.releaseAllVideos()
                            adapter.notifyItemChanged(playPosition)

                        }
                    }
                    super.onScrolled(recycler_view, dx, dy)
                }

            }

        })

        initEmptyView()
    }


    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // A null configuration counts as not landscape.
        mFull = newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE
    }


    fun initEmptyView() {
        val emptyView = View.inflate(context, R.layout.empty_view_collections, null)
        AutoUtils.auto(emptyView)
        // The adapter shows this view whenever it has no items.
        adapter.setEmptyView(emptyView)
    }

    override fun initData() {
        mPresenter.fetchListData()
        // The refresh spinner is closed right after the first request instead of waiting for
        // refreshData.
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).finishRefresh()
        addSubscription(EventBus.toObservable(ShareHome::class.java).subscribe({

            // Liked: the whole list is scanned by id, and the item is added only if no item with
            // that id is found.
            if (it.is_liked) {
                var targetBean: ShareHome? = null
                for (i in 0..adapter.data.size-1) {
                     val b =adapter.data.get(i)
                    if (b.id == it.id) {
                        targetBean = b
                    }
                }
                //防止已经添加过了
                if (targetBean != null) {
                    return@subscribe
                }

                // The new item goes at the end, and the whole list is redrawn.
                adapter.data.add(it)
                adapter.notifyDataSetChanged()
            } else {
                // Unliked: the last matching index wins; -1 means the item is not in the list, so
                // nothing changes.
                var targetPositionMinus: Int = -1
                for (i in 0..adapter.data.size-1) {
                    val b =  adapter.data.get(i)
                    if (b.id == it.id) {
                        targetPositionMinus = i
                    }

                }

                if (targetPositionMinus != -1) {
                    adapter.data.removeAt(targetPositionMinus)
                    // When the list becomes empty, a full notify lets the empty view show;
                    // otherwise only the one row is animated out.
                    if (adapter.data.size == 0) {
                        adapter.notifyDataSetChanged()
                    } else {
                        adapter.notifyItemRemoved(targetPositionMinus)
                    }
                }

            }

        }))
    }

    override fun refreshData(arrayList: List<ShareHome>) {
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).finishRefresh()
        // Turns load-more back on after onRefresh switched it off.
        adapter.setEnableLoadMore(true)
        // The first page replaces everything already shown.
        adapter.setNewData(arrayList)
    }

    override fun loadMoreData(arrayList: List<ShareHome>?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setEnableRefresh(true)
        // Null means there are no more pages; loadMoreEnd is posted so it runs on a later
        // main-thread pass, not inside this callback.
        if (arrayList == null) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).post { adapter.loadMoreEnd() }

        } else {
            // The page is appended, and the footer goes back to idle.
            adapter.addData(arrayList)
            adapter.loadMoreComplete()
        }
    }
    override fun loadMoreFailed() {
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setEnableRefresh(true)
        // Marks the footer as failed; refresh was switched back on just above.
        adapter.loadMoreFail()
    }
    override fun error() {
        // Only the refresh spinner is closed; the load-more state is left as it is.
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).finishRefresh()
    }
}
