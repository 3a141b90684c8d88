// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh), which no registry serves: only the members this app calls.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * Holds one content child and a header made by the default header creator. Dragging the content down (while it
 * cannot scroll up) moves it by half the finger's way; released past the header's height it refreshes: the
 * listener is called once and the header stays shown until finishRefresh().
 */
class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs), RefreshLayout {

    private var mRefreshHeader: RefreshHeader? = null
    private var mRefreshListener: OnRefreshListener? = null
    private var mEnableRefresh = true
    private var mState = RefreshState.None
    private val mHeaderHeight = (HEADER_HEIGHT_DP * resources.displayMetrics.density).toInt()
    private val mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var mTouchY = 0f
    private var mDragging = false

    private val content: View?
        get() = (0 until childCount).map { getChildAt(it) }.firstOrNull { it !== mRefreshHeader?.getView() }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (mRefreshHeader == null) {
            // When no creator has been set, this stub adds no header and the content is pulled
            // down with nothing above it; the library instead falls back to a default header of
            // its own.
            sHeaderCreater?.createRefreshHeader(context, this)?.let {
                mRefreshHeader = it
                addView(it.getView(), LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight))
                it.onStateChanged(this, RefreshState.None, mState)
                moveSpinner(if (mState == RefreshState.Refreshing) mHeaderHeight.toFloat() else 0f)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val header = mRefreshHeader?.getView()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child === header) {
                measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(mHeaderHeight, MeasureSpec.EXACTLY))
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec)
            }
        }
        val content = content
        setMeasuredDimension(
            resolveSize((content?.measuredWidth ?: 0) + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize((content?.measuredHeight ?: 0) + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        content?.let { it.layout(paddingLeft, paddingTop, paddingLeft + it.measuredWidth, paddingTop + it.measuredHeight) }
        mRefreshHeader?.getView()?.let {
            it.layout(paddingLeft, paddingTop - mHeaderHeight, paddingLeft + it.measuredWidth, paddingTop)
        }
    }

    override fun dispatchTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mTouchY = e.y
                mDragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = e.y - mTouchY
                if (!mDragging && dy > mTouchSlop && mEnableRefresh && mState == RefreshState.None
                    && content?.canScrollVertically(-1) != true) {
                    mDragging = true
                    // the content's own gesture ends here
                    val cancel = MotionEvent.obtain(e)
                    cancel.action = MotionEvent.ACTION_CANCEL
                    super.dispatchTouchEvent(cancel)
                    cancel.recycle()
                }
                if (mDragging) {
                    val spinner = Math.max(0f, dy) * DRAG_RATE
                    moveSpinner(spinner)
                    setState(if (spinner >= mHeaderHeight) RefreshState.ReleaseToRefresh else RefreshState.PullDownToRefresh)
                    return true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (mDragging) {
                mDragging = false
                if (mState == RefreshState.ReleaseToRefresh && e.actionMasked == MotionEvent.ACTION_UP) {
                    startRefresh()
                } else {
                    moveSpinner(0f)
                    setState(RefreshState.None)
                }
                return true
            }
        }
        return super.dispatchTouchEvent(e)
    }

    private fun moveSpinner(spinner: Float) {
        content?.translationY = spinner
        mRefreshHeader?.getView()?.translationY = spinner
    }

    private fun setState(state: RefreshState) {
        val old = mState
        if (old != state) {
            mState = state
            mRefreshHeader?.onStateChanged(this, old, state)
        }
    }

    private fun startRefresh() {
        // The content and header jump straight to the header's height, both on a release and for
        // autoRefresh; the library animates them there.
        moveSpinner(mHeaderHeight.toFloat())
        setState(RefreshState.Refreshing)
        mRefreshListener?.onRefresh(this)
    }

    override fun setOnRefreshListener(listener: OnRefreshListener): SmartRefreshLayout {
        mRefreshListener = listener
        return this
    }

    override fun setEnableRefresh(enable: Boolean): SmartRefreshLayout {
        mEnableRefresh = enable
        return this
    }

    // plain: no load-more footer here, nothing in the app listens for one
    override fun setEnableLoadmore(enable: Boolean): SmartRefreshLayout = this

    override fun finishRefresh(): SmartRefreshLayout {
        // The content and header snap back to rest at once; the library animates the header back
        // up instead.
        moveSpinner(0f)
        setState(RefreshState.None)
        return this
    }

    /** Refreshes as a released drag would, on the next turn of the main loop. */
    override fun autoRefresh(): Boolean {
        if (!mEnableRefresh || mState != RefreshState.None) return false
        post {
            if (mEnableRefresh && mState == RefreshState.None) startRefresh()
        }
        return true
    }

    companion object {
        private const val HEADER_HEIGHT_DP = 60
        private const val DRAG_RATE = 0.5f
        private var sHeaderCreater: DefaultRefreshHeaderCreater? = null

        @JvmStatic
        fun setDefaultRefreshHeaderCreater(creater: DefaultRefreshHeaderCreater) {
            sHeaderCreater = creater
        }
    }
}
