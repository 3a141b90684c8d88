/*
 * Base class for the app's quick-adapter lists. Every subclass uses AdapterEmptyView as its
 * load-more view, and each new view holder's view is passed through AutoUtils.auto first.
 */
package solvivan.org.homeba_cn.view.adapter

import android.view.View
import solvivan.org.homeba_cn.view.widgets.AdapterEmptyView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

abstract class BaseListAdapter<T:Any, K:BaseViewHolder>(layoutResId: Int, data: List<T>): BaseQuickAdapter<T, K>(layoutResId,data){
    companion object {
        val TAG=javaClass.simpleName
    }

    init {
        setLoadMoreView(AdapterEmptyView())
    }
    override fun createBaseViewHolder(view: View?): K {
        com.zhy.autolayout.utils.AutoUtils.auto(view)
        return super.createBaseViewHolder(view)
    }

}
