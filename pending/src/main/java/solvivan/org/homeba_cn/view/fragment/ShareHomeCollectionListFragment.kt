package solvivan.org.homeba_cn.view.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.ShareHome
import solvivan.org.homeba_cn.data.net.bus.RxBus
import solvivan.org.homeba_cn.presenter.ShareHomeCollectionListPresenter
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.adapter.ShareHomeListAdapter
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.ShareHomeCollectionListView
import solvivan.org.homeba_cn.view.widgets.AVideoPlayer
import solvivan.org.homeba_cn.view.widgets.AdapterEmptyView
import com.a.a.a.a.c_2
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer

class ShareHomeCollectionListFragment :BaseFragment<HomeActivity, ShareHomeCollectionListPresenter>(), ShareHomeCollectionListView{
    private var mFull: Boolean = false //用于记录横竖屏切换
    val mData :MutableList<ShareHome> = mutableListOf()
    private lateinit var adapter :ShareHomeListAdapter

    override fun initPresenter()= ShareHomeCollectionListPresenter(this)
    override val resId: Int
        get() = R.layout.fragment_share_home_collection
    override fun handleArguments(args: Bundle) {}

    override fun initView(view: View, savedInstanceState: Bundle?) {
        adapter = ShareHomeListAdapter(R.layout.item_explore_share_home, mData, (activity as HomeActivity).listHelper, activity as AppCompatActivity)
        adapter.run {
            val emptyView = AdapterEmptyView()
            a(emptyView)
        }
        adapter.a(  object :c_2.b {
            override fun a() {
                //快速滑动加载更多，先禁用刷新接口
                requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).b(false)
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
            a(object : com.scwang.smartrefresh.layout.e.d{
                override fun a_(refreshLayout: RefreshLayout) {
                    //下拉刷新时，禁用加载更多，让他不会出现在adapter处于空，点击加载的情况
                    requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).n()
                    adapter.d(false)
                    mPresenter.fetchListData()
                }
            })
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).a(object : RecyclerView.m(){
            override fun a(recycler_view: RecyclerView?, dx: Int, dy: Int){
                if(recycler_view != null){
                    val layoutManager = recycler_view.layoutManager as LinearLayoutManager
                    val firstVisible = layoutManager.t()
                    val lastVisible =  layoutManager.v()
                    if (GSYVideoManager.instance().getPlayPosition() < 0) {
                        super.a(recycler_view, dx, dy)
                        return
                    }
                    val playPosition = GSYVideoManager.instance().getPlayPosition()
                    if (GSYVideoManager.instance().getPlayTag() == ShareHomeListAdapter.playTag && (playPosition < firstVisible || playPosition > lastVisible)) {
                        val holder = recycler_view.f(playPosition)
                        if (holder != null && holder.i() == 0) {
                            val itemView: View? = holder.a
                            val avVideoPlayer = itemView?.findViewById<AVideoPlayer>(R.id.video)
                            avVideoPlayer?.saveProgress(playPosition,
                                    GSYVideoManager.instance().getMediaPlayer().getCurrentPosition())
                        }
                        if (!mFull) {
                            GSYVideoPlayer.releaseAllVideos()
                            adapter.c(playPosition)

                        }
                    }
                    super.a(recycler_view, dx, dy)
                }

            }

        })

        initEmptyView()
    }


    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        mFull = newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE
    }


    fun initEmptyView() {
        val emptyView = View.inflate(context, R.layout.empty_view_collections, null)
        com.zhy.autolayout.c.b.a(emptyView)
        adapter.g(emptyView)
    }

    override fun initData() {
        mPresenter.fetchListData()
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).n()
        addSubscription(RxBus.toObservable(ShareHome::class.java).j({

            if (it.is_liked()) {
                var targetBean: ShareHome? = null
                for (i in 0..adapter.q().size-1) {
                     val b =adapter.q().get(i)
                    if (b.getId() == it.getId()) {
                        targetBean = b
                    }
                }
                //防止已经添加过了
                if (targetBean != null) {
                    return@j
                }

                adapter.q().add(it)
                adapter.f()
            } else {
                var targetPositionMinus: Int = -1
                for (i in 0..adapter.q().size-1) {
                    val b =  adapter.q().get(i)
                    if (b.getId() == it.getId() && !b.is_liked()) {
                        targetPositionMinus = i
                    }

                }

                if (targetPositionMinus != -1) {
                    (adapter.q()).removeAt(targetPositionMinus)
                    if (adapter.q().size == 0) {
                        adapter.f()
                    } else {
                        adapter.e(targetPositionMinus)
                    }
                }

            }

        }))
    }

    override fun refreshListData(arrayList: List<ShareHome>) {
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).n()
        adapter.d(true)
        adapter.a(arrayList)
    }

    override fun loadMoreSuccess(arrayList: List<ShareHome>?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).b(true)
        if (arrayList == null) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).post { adapter.m() }

        } else {
            adapter.b(arrayList)
            adapter.n()
        }
    }
    override fun loadMoreFail() {
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).b(true)
        adapter.o()
    }
    override fun error() {
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).n()
    }
}
