package solvivan.org.homeba_cn

import android.os.SystemClock
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreView
import solvivan.org.homeba_cn.data.net.UrlManager
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.base.SupportFragment

/** taps a tab of the home's tab bar; the tab then shown */
fun HomeActivity.openTab(tabId: Int): SupportFragment {
    // performClick runs the tab's listener at once, so the fragment read next is the one this tap
    // selected.
    findViewById<View>(tabId).performClick()
    return getActivityContext()
}

fun Fragment.list(): RecyclerView = view!!.findViewById(R.id.recyclerView)

/** the list's data (BaseQuickAdapter) */
fun RecyclerView.rows(): List<Any> = (adapter as BaseQuickAdapter<*, *>).data

/** scrolls a row into sight; its view */
fun RecyclerView.row(position: Int): View {
    scrollToPosition(position)
    // scrollToPosition only asks for a layout; the holder exists after a later layout pass, hence
    // the wait before reading it.
    waitUntil { findViewHolderForAdapterPosition(position) != null }
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** scrolls to the list's end (where more is loaded) */
fun RecyclerView.scrollToEnd() {
    // itemCount includes the load-more row, so the last position is that row, and reaching it
    // starts the next page.
    scrollToPosition(adapter!!.itemCount - 1)
    settle()
}

/** loading more fails while the server can't be reached; once it is back, a tap on the load-more row asks again */
fun RecyclerView.failLoadingMoreThenRetry(serverUrl: String) {
    // mLoadMoreView is private in BaseQuickAdapter; reflection reads the status the wait below
    // depends on.
    val more = BaseQuickAdapter::class.java.getDeclaredField("mLoadMoreView").apply { isAccessible = true }.get(adapter) as LoadMoreView
    // Nothing answers at this host, so the next page request fails.
    UrlManager.setHosts(listOf("http://127.0.0.1:1/api/"))
    scrollToEnd()
    waitUntil { more.loadMoreStatus == LoadMoreView.STATUS_FAIL }
    UrlManager.setHosts(listOf(serverUrl))
    // The last row is the failed load-more view; tapping it asks again, now at the restored host.
    row(adapter!!.itemCount - 1).performClick()
}

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** pulls the view down by a finger, far enough to refresh, and lets go */
fun pull(view: View) {
    val time = SystemClock.uptimeMillis()
    val x = view.width / 2f
    for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f,
            MotionEvent.ACTION_MOVE to view.height * 0.9f, MotionEvent.ACTION_UP to view.height * 0.9f)) {
        // Every event shares one down time, so the view reads them as one gesture, from y 10 down
        // to 90% of its height.
        val event = MotionEvent.obtain(time, time, action, x, y, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }
}

/** lets the network and picture threads answer, in real time, while the main looper runs */
fun settle() = repeat(10) {
    // idleFor runs the main looper's work and the sleep gives other threads real time: 10 × (50 +
    // 50) ms, about 1 s.
    idleFor(50)
    Thread.sleep(50)
}
