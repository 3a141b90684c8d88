/*
 * Gives the adapter library its load-more footer: one shared layout and the ids of the loading,
 * failed and ended children it switches between, with the ended view hidden.
 */
package solvivan.org.homeba_cn.view.widgets

import solvivan.org.homeba_cn.R
import com.chad.library.adapter.base.loadmore.LoadMoreView

/**
 * 列表默认的加载更多视图：加载中、失败重试，没有更多时不占位
 */
class AdapterEmptyView : LoadMoreView() {
    override fun getLayoutId() = R.layout.view_load_more

    override fun getLoadingViewId() = R.id.loadMoreLoading

    override fun getLoadFailViewId() = R.id.loadMoreFail

    override fun getLoadEndViewId() = R.id.loadMoreEnd

    override fun isLoadEndGone() = true
}
