// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh), which no registry serves: only the members this app calls.
package com.scwang.smartrefresh.layout.api

import android.content.Context
import android.view.View
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

interface RefreshLayout {
    fun setOnRefreshListener(listener: OnRefreshListener): RefreshLayout

    fun setEnableRefresh(enable: Boolean): RefreshLayout

    fun setEnableLoadmore(enable: Boolean): RefreshLayout

    fun finishRefresh(): RefreshLayout

    fun autoRefresh(): Boolean
}

/** The header shown above the content while it is pulled down; told of every state change. */
interface RefreshHeader {
    fun getView(): View

    fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState)
}

interface DefaultRefreshHeaderCreater {
    fun createRefreshHeader(context: Context, layout: RefreshLayout): RefreshHeader
}
