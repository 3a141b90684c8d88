/*
 * Shows the user's collected scenes in a paged list with pull-to-refresh, and fades each visible
 * item's "before" image as it scrolls up. The presenter fills the list: a refresh replaces all the
 * data and a load-more appends to it. While one kind of fetch is running, the other trigger is
 * switched off until the result or error callback switches it back on. Scenes posted on the
 * EventBus add items to or remove items from the list, based on their liked flag.
 */
package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import solvivan.org.homeba_cn.App
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Scene
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.presenter.SceneCollectionListPresenter
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.adapter.SceneListAdapter
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.SceneCollectionListView
import solvivan.org.homeba_cn.view.widgets.BeforeAfterView
import solvivan.org.homeba_cn.view.widgets.GoodsItemDecoration
import com.zhy.autolayout.utils.AutoUtils
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_scene_collection.*
import kotlin.properties.Delegates

class SceneCollectionListFragment : BaseFragment<HomeActivity, SceneCollectionListPresenter>(), SceneCollectionListView {
    /**
     * Set only in initView, so initEmptyView and every later callback depend on initView running
     * first; reading it earlier throws.
     */
    private var adapter: SceneListAdapter by Delegates.notNull()
    val mData = mutableListOf<Scene>()

    override fun initPresenter(): SceneCollectionListPresenter = SceneCollectionListPresenter(this)

    override val resId: Int
        get() = R.layout.fragment_scene_collection

    override fun initView(view: View, savedInstanceState: Bundle?) {
        adapter = SceneListAdapter(R.layout.item_scene, mData, mActivity.getActivityContext())
        // Turns off pull-to-refresh during a page fetch; loadMoreData and loadMoreError turn it
        // back on.
        adapter.setOnLoadMoreListener {
            swipeRefresh.setEnableRefresh(false)
            mPresenter.fetchListData(false)
        }
        val lm = LinearLayoutManager(mActivity)
        recyclerView.setLayoutManager(lm)
        recyclerView.addItemDecoration(GoodsItemDecoration())
        recyclerView.setAdapter(adapter)
        // Turns off load-more during a full refresh; refreshData turns it back on.
        swipeRefresh.setOnRefreshListener {
            adapter.setEnableLoadMore(false)
            mPresenter.fetchListData()
        }
        recyclerView.addOnScrollListener(ScrollListener())
        initEmptyView()
    }

    // Fades the "before" image of each visible item depending on how far it has scrolled toward the top.
    class ScrollListener : RecyclerView.OnScrollListener() {
        /**
         * For items after the first, the fade band runs from 37% of the list height down to the
         * top edge. With a height of 1000, that band is 370 to 0, and a top of 185 gives percent
         * 0.5 and alpha 1 - 0.8 = 0.2. Alpha reaches 0 at a top of about 139. For position 0, both
         * limits come from the negated dp_1 and dp_10 dimensions, so it fades only after its top
         * has moved above the list.
         */
        override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
            if (recyclerView != null) {
                val lm = recyclerView.layoutManager as LinearLayoutManager
                val first = lm.findFirstVisibleItemPosition()
                val last = lm.findLastVisibleItemPosition()
                for (i in first..last) {
                    // Positions that have no bound view holder are skipped.
                    val vh = recyclerView.findViewHolderForAdapterPosition(i) ?: continue
                    val pixal = if (i == 0) -App.application.resources.getDimension(R.dimen.dp_1) else recyclerView.height * 37f / 100f
                    val pixal10 = if (i == 0) (-App.application.resources.getDimension(R.dimen.dp_10)).toInt() else 0
                    val item = vh.itemView
                    when {
                        item.top < pixal.toInt() && item.top >= pixal10 -> {
                            val percent = (pixal - item.top) / pixal
                            item.findViewById<ImageView>(R.id.ivBefore).let {
                                // Clamped at 0, because the 1.6 factor drives the value below zero
                                // before the item reaches the lower limit.
                                it?.alpha = if (1 - (percent * 1.6f) >= 0) 1 - (percent * 1.6f) else 0f
                            }
                            item.findViewById<BeforeAfterView>(R.id.beforeAfterView).let {
                                it?.toggleBefore()
                            }
                        }
                        item.top > pixal -> {
                            item.findViewById<ImageView>(R.id.ivBefore).let {
                                it?.alpha = 1f
                            }
                            item.findViewById<BeforeAfterView>(R.id.beforeAfterView).let {
                                it?.toggleAfter()
                            }
                        }
                        item.top < pixal10 -> {
                            item.findViewById<ImageView>(R.id.ivBefore).let {
                                it?.alpha = 0f
                            }
                            item.findViewById<BeforeAfterView>(R.id.beforeAfterView).let {
                                it?.toggleBefore(false)
                            }
                        }
                    }
                }

                super.onScrolled(recyclerView, dx, dy)
            }
        }


        override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
        }
    }


    /**
     * Needs the adapter to exist already; the inflated view has no parent until the adapter takes
     * it as its empty view.
     */
    private fun initEmptyView() {
        val view = View.inflate(context, R.layout.empty_view_collections, null)
        AutoUtils.auto(view)
        adapter.setEmptyView(view)
    }

    override fun initData() {
        mPresenter.fetchListData()
        // Ends the refresh indicator right away, without waiting for the fetch started above to
        // return.
        swipeRefresh.finishRefresh()
        addSubscription(EventBus.toObservable(Scene::class.java).subscribe(Consumer {
            // A liked scene is appended only when no item has its id, so repeated events do not
            // create duplicates.
            if (it.is_liked) {
                var find: Scene? = null
                for (i in 0..adapter.data.size - 1) {
                    val temp = adapter.data[i]
                    if (temp.id == it.id) {
                        find = temp
                    }
                }
                if (find == null) {
                    adapter.data.add(it)
                    adapter.notifyDataSetChanged()
                }

            } else {
                var find = -1
                // The scan keeps the last matching index, so if ids repeat, only that one item is
                // removed.
                for (i in 0..adapter.data.size - 1) {
                    val temp = adapter.data[i]
                    if (temp.id == it.id) {
                        find = i
                    }
                }
                if (find != -1) {
                    adapter.data.removeAt(find)
                    // When the last item goes, a full change notification is used rather than a
                    // single-item removal.
                    if (adapter.data.size == 0) {
                        adapter.notifyDataSetChanged()
                    } else {
                        adapter.notifyItemRemoved(find)
                    }
                }
            }
        }))
    }

    override fun loadMoreError() {
        swipeRefresh.setEnableRefresh(true)
        adapter.loadMoreFail()
    }

    override fun error() {
        super.error()
        swipeRefresh.finishRefresh()
    }

    override fun refreshData(arrayList: List<Scene>) {
        swipeRefresh.finishRefresh()
        // Turns load-more back on after the refresh listener turned it off, then replaces all
        // items with the new page.
        adapter.setEnableLoadMore(true)
        adapter.setNewData(arrayList)
    }

    override fun loadMoreData(list: List<Scene>?) {
        swipeRefresh.setEnableRefresh(true)
        // A null list means there are no more pages, so load-more ends. A non-null list is
        // appended and that load is marked complete.
        if (list != null) {
            adapter.addData(list)
            // Posted, so the adapter's load-more state changes on a later pass of the view's
            // message queue instead of right away.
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
