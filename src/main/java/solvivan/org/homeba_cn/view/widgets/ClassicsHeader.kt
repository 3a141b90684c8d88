/*
 * A pull-to-refresh header for SmartRefreshLayout made of a centred LinearLayout holding one
 * TextView. The refresh layout drives it only through onStateChanged, which swaps that text among
 * three string resources as the pull state moves.
 */
package solvivan.org.homeba_cn.view.widgets

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import solvivan.org.homeba_cn.R
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle

/**
 * 下拉刷新头部：显示下拉刷新 / 释放立即刷新 / 正在刷新
 */
class ClassicsHeader(context: Context) : LinearLayout(context), RefreshHeader {

    private val mTitleText = TextView(context)

    /**
     * Starts on the pulling text, so the header reads correctly before any state change arrives.
     */
    init {
        gravity = Gravity.CENTER
        mTitleText.setText(R.string.refresh_header_pulling)
        addView(mTitleText)
    }

    // Translate：头部随内容一起下移，SmartRefreshLayout 就是这样摆放头部的
    fun setSpinnerStyle(style: SpinnerStyle): ClassicsHeader = this

    /**
     * The header is itself the view the refresh layout measures and places.
     */
    override fun getView(): View = this

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        // States not listed here leave the current text as it is until one of the four listed
        // states comes again.
        when (newState) {
            RefreshState.None, RefreshState.PullDownToRefresh -> mTitleText.setText(R.string.refresh_header_pulling)
            RefreshState.ReleaseToRefresh -> mTitleText.setText(R.string.refresh_header_release)
            RefreshState.Refreshing -> mTitleText.setText(R.string.refresh_header_refreshing)
        }
    }
}
