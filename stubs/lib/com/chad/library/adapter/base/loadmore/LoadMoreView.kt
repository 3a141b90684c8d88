// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which no registry serves: only the members this app calls.
package com.chad.library.adapter.base.loadmore

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder

/** The load-more row: a layout holding a loading, a fail (retry) and an end ("no more") view. */
abstract class LoadMoreView {
    var loadMoreStatus = STATUS_DEFAULT

    abstract fun getLayoutId(): Int

    protected abstract fun getLoadingViewId(): Int

    protected abstract fun getLoadFailViewId(): Int

    protected abstract fun getLoadEndViewId(): Int

    /** true: the "no more" state removes the row instead of showing the end view */
    open fun isLoadEndGone(): Boolean = false

    open fun createView(parent: ViewGroup): View =
        LayoutInflater.from(parent.context).inflate(getLayoutId(), parent, false)

    fun convert(holder: BaseViewHolder) {
        show(holder, getLoadingViewId(), loadMoreStatus == STATUS_LOADING)
        show(holder, getLoadFailViewId(), loadMoreStatus == STATUS_FAIL)
        show(holder, getLoadEndViewId(), loadMoreStatus == STATUS_END)
    }

    private fun show(holder: BaseViewHolder, id: Int, visible: Boolean) {
        holder.itemView.findViewById<View>(id).visibility = if (visible) View.VISIBLE else View.GONE
    }

    companion object {
        const val STATUS_DEFAULT = 1
        const val STATUS_LOADING = 2
        const val STATUS_FAIL = 3
        const val STATUS_END = 4
    }
}

/** The library's default load-more row, built in code (the stand-in has no resources). */
class SimpleLoadMoreView : LoadMoreView() {
    private val loadingId = View.generateViewId()
    private val failId = View.generateViewId()
    private val endId = View.generateViewId()

    /**
     * 0 here, not a layout resource as in the library; createView below is overridden and never
     * inflates it.
     */
    override fun getLayoutId() = 0

    override fun getLoadingViewId() = loadingId

    override fun getLoadFailViewId() = failId

    override fun getLoadEndViewId() = endId

    override fun createView(parent: ViewGroup): View {
        val row = FrameLayout(parent.context)
        row.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        for ((id, text) in listOf(loadingId to "正在加载中...", failId to "加载失败，请点我重试", endId to "没有更多数据")) {
            val view = TextView(parent.context)
            view.id = id
            view.text = text
            view.gravity = Gravity.CENTER
            view.setPadding(0, 30, 0, 30)
            row.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        return row
    }
}
