/*
 * Shows a discovery feed: a banner header above a paged list, with pull-to-refresh, load-more, a
 * before/after image fade while scrolling, and release of list videos that scroll out of view.
 * initView wires the message and cart buttons and builds the banner and list; initData then calls
 * refresh, which asks the presenter for the banner and the first page. The presenter answers
 * through showBanner, showDiscoveryList, appendDiscoveryList, error and onFail. Pull-to-refresh is
 * switched off while a load-more runs and switched back on by the load-more callbacks and error.
 */
package solvivan.org.homeba_cn.view.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import solvivan.org.homeba_cn.App
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Discovery
import solvivan.org.homeba_cn.data.domain.Picture
import solvivan.org.homeba_cn.data.event.MsgEvent
import solvivan.org.homeba_cn.data.image.ImageLoader
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.presenter.DiscoveryPresenter
import solvivan.org.homeba_cn.utils.LogUtils
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.utils.PriceFormatter
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.adapter.DiscoveryAdapter
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.DiscoveryView
import solvivan.org.homeba_cn.view.widgets.AVideoPlayer
import solvivan.org.homeba_cn.view.widgets.AdapterEmptyView
import solvivan.org.homeba_cn.view.widgets.BeforeAfterView
import solvivan.org.homeba_cn.view.widgets.MBanner.MBanner
import solvivan.org.homeba_cn.view.widgets.video.VideoContainer

import com.chad.library.adapter.base.BaseQuickAdapter
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import com.zhy.autolayout.utils.AutoUtils

import io.reactivex.functions.Consumer

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_home.video_full_container
import kotlinx.android.synthetic.main.fragment_explore.*
import kotlinx.android.synthetic.main.item_image.view.*

class DiscoveryFragment : BaseFragment<HomeActivity, DiscoveryPresenter>(), DiscoveryView {

    // Built in initBanner and attached as the list header only by showBanner.
    private lateinit var banner: MBanner<Picture>
    private lateinit var adapter: DiscoveryAdapter
    // Last banner list received from the presenter.
    private var mBannerData: List<Picture>? = null
    // True while the device is in landscape; it stops the scroll listener from releasing a video
    // that is playing fullscreen.
    private var mFull = false

    override val resId: Int
        get() = R.layout.fragment_explore

    override fun initPresenter(): DiscoveryPresenter = DiscoveryPresenter(this)

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // The selected state marks unread messages; the MsgEvent subscription in initData sets it
        // from App.getHasMsg.
        ivMsg.isSelected = false
        ivMsg.setOnClickListener {
            // Navigation happens only when checkLogin passes; opening the message center clears
            // the unread mark.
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
        initBanner()
        initRecycler()
    }

    private fun initBanner() {
        // For each Picture, the lambda inflates an item view that spans the full width at
        // bannerHeight. It loads the image with a placeholder, and a click opens the item's href
        // through Navigator.
        banner = MBanner(context) { item, _ ->
            val container = View.inflate(context, R.layout.item_image, null)
            AutoUtils.auto(container)
            val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, PriceFormatter.bannerHeight())
            container.iv.layoutParams = layoutParams
            ImageLoader.load(context, container.iv, item.picture, R.mipmap.img_placeholder_banner750)
            container.setOnClickListener {
                Navigator.openUrlSchema(mActivity.getActivityContext(),
                        item.href, context)
            }
            container
        }
    }

    private fun initRecycler() {
        // Gives the player container the activity's full-screen view so videos can expand outside
        // the list.
        VideoContainer(mActivity).setFullContainer(mActivity.video_full_container)
        adapter = DiscoveryAdapter(ArrayList(), mActivity.getActivityContext(), mActivity)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        swipeRefresh.setOnRefreshListener { refresh() }
        adapter.setLoadMoreView(AdapterEmptyView())
        recyclerView.isFocusableInTouchMode = true
        // Pull-to-refresh is disabled during a load-more so the two fetches cannot overlap.
        // appendDiscoveryList, onFail or error turn it back on.
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            swipeRefresh.setEnableRefresh(false)
            mPresenter.fetchList()
        })
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                if (recyclerView != null) {
                    var manager = recyclerView.layoutManager as LinearLayoutManager

                    val firstVisible = manager.findFirstVisibleItemPosition()
                    val lastVisible = manager.findLastVisibleItemPosition()
                    //条目进入列表顶部25%区域后逐渐隐藏前图，离开后恢复
                    for (i in firstVisible..lastVisible) {
                        val holder = recyclerView.findViewHolderForAdapterPosition(i)

                        // View type 2 items fade their front image while inside the top quarter of
                        // the list. For example, with a list height of 1000 the zone is 250; an
                        // item top of 100 gives percent 0.6 and alpha 1 - 0.96 = 0.04. Alpha
                        // reaches 0 once percent is at least 0.625, so from a top of about 94, and
                        // it stays 0 for negative tops.
                        if (holder != null && holder.itemViewType == 2) {
                            val totalHeight = recyclerView.height * 25f / 100f
                            val view = holder.itemView
                            if (view.top < totalHeight.toInt()) {
                                var percent = (totalHeight - view.top) / totalHeight
                                view?.findViewById<ImageView>(R.id.ivBefore)?.alpha = if (1 - 1.6f * percent >= 0) 1 - percent * 1.6f else 0f
                                view?.findViewById<BeforeAfterView>(R.id.beforeAfterView)?.toggleBefore()
                            } else if (view.top > totalHeight) {
                                view?.findViewById<ImageView>(R.id.ivBefore)?.alpha = 1f
                                view?.findViewById<BeforeAfterView>(R.id.beforeAfterView)?.toggleAfter()
                            }
                        }

                    }
                    var firstVisibleInList = manager.findFirstVisibleItemPosition()
                    var lastVisibleInList = manager.findLastVisibleItemPosition()
                    // A negative play position means nothing is playing, so there is nothing to
                    // release.
                    if (GSYVideoManager.instance().getPlayPosition() >= 0) {
                        var playPosition = GSYVideoManager.instance().getPlayPosition()
                        //对应的播放列表TAG
                        if (GSYVideoManager.instance().getPlayTag() == DiscoveryAdapter.TAG
                                && (playPosition < firstVisibleInList || playPosition > lastVisibleInList)) {
                            //播放中的条目已滑出可见区域
                            val holder = recyclerView.findViewHolderForAdapterPosition(playPosition)
                            // Only view type 0 holders have the video view, so progress is saved
                            // only for them.
                            if (holder != null && holder.itemViewType == 0) {
                                holder.itemView?.findViewById<AVideoPlayer>(R.id.video)?.saveProgress(playPosition, GSYVideoManager.instance().getMediaPlayer().getCurrentPosition())
                            }
                            LogUtils.debugDefaultTag("video last play position: " + GSYVideoManager.instance().getMediaPlayer().getCurrentPosition())
                            // In landscape the fullscreen video keeps playing. Otherwise all
                            // videos are released and the row is rebound so it shows its idle
                            // player.
                            if (!mFull) {
                                GSYVideoPlayer.releaseAllVideos()
                                adapter.notifyItemChanged(playPosition)
                            }
                        }
                    }

                    super.onScrolled(recyclerView, dx, dy)
                }
            }
        })

        tvRetry.setOnClickListener {
            refresh()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Landscape is read as fullscreen playback; any other orientation, or a null config,
        // clears the flag.
        mFull = newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    override fun onBackPressedSupport(): Boolean {
        // When a video is in window fullscreen, back exits fullscreen and is consumed.
        return if (StandardGSYVideoPlayer.backFromWindowFull(mActivity)) true
        else super.onBackPressedSupport()
    }

    override fun onPause() {
        super.onPause()
        // Video playback pauses and resumes with the fragment.
        GSYVideoManager.onPause()
    }

    override fun onResume() {
        super.onResume()
        GSYVideoManager.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases every player when the fragment is destroyed.
        GSYVideoPlayer.releaseAllVideos()
    }

    // Shows the refresh animation, requests the banner and the first page (true), and keeps
    // load-more off until showDiscoveryList turns it back on.
    private fun refresh() {
        swipeRefresh?.autoRefresh()
        mPresenter.fetchBanner()
        mPresenter.fetchList(true)
        adapter.setEnableLoadMore(false)
        errorView?.visibility = View.GONE
    }

    override fun initData() {
        refresh()
        // The subscription is registered through addSubscription. ivMsg is accessed null-safely
        // because the event can arrive when the view is not present.
        addSubscription(EventBus.toObservable(MsgEvent::class.java).subscribe(Consumer {
            ivMsg?.isSelected = App.getHasMsg()
        }))
    }

    override fun showBanner(data: List<Picture>) {
        mBannerData = data
        banner.refresh(mBannerData!!)
        // An empty banner list removes the header entirely instead of showing an empty banner.
        if (mBannerData.isNullOrEmpty()) {
            adapter.removeAllHeaderView()
        } else {
            // The parent check keeps repeated refreshes from adding the same banner view twice.
            if (banner.parent == null) adapter.addHeaderView(banner)
        }
    }

    override fun showDiscoveryList(data: List<Discovery>) {
        adapter.setEnableLoadMore(true)
        // Replaces the whole list, so this is the result of a refresh rather than a next page.
        adapter.setNewData(data)
        errorView?.visibility = View.GONE
        swipeRefresh.finishRefresh()
    }

    // The list and header are cleared and the error view is shown; tvRetry calls refresh to try
    // again.
    override fun error() {
        super.error()
        swipeRefresh.finishRefresh()
        swipeRefresh.setEnableRefresh(true)
        errorView.visibility = View.VISIBLE
        // Clearing the backing list does not update the view by itself, so notifyDataSetChanged
        // below is needed.
        adapter.data.clear()
        adapter.removeAllHeaderView()
        adapter.notifyDataSetChanged()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun appendDiscoveryList(arrayList: List<Discovery>?) {
        swipeRefresh.setEnableRefresh(true)
        if (arrayList.isNullOrEmpty()) {
            // A null or empty page means no more data. loadMoreEnd is posted so it runs after the
            // current recycler pass.
            recyclerView.post { adapter.loadMoreEnd() }
        } else {
            adapter.addData(arrayList)
            adapter.loadMoreComplete()
        }
    }

    // A failed page leaves the loaded rows in place and marks only the load-more footer as failed.
    override fun onFail() {
        swipeRefresh.setEnableRefresh(true)
        adapter.loadMoreFail()
    }
}
