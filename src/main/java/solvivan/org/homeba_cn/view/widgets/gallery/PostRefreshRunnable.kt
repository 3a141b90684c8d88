package solvivan.org.homeba_cn.view.widgets.gallery

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout
import solvivan.org.homeba_cn.R

/**
 * Schedules a refresh of the fragment's folder and picture lists 200 ms later.
 */
class PostRefreshRunnable(private val fragment: PicListFragment) : Runnable {

    override fun run() {
        // The fragment's view must exist at this point. The refresh itself rechecks it after the
        // delay.
        fragment.view!!.findViewById<RecyclerView>(R.id.pics).postDelayed(RefreshRunnable(), 200)
    }


    // Refreshes both lists and hides the loading view.
    private inner class RefreshRunnable : Runnable {
        override fun run() {
            // the screen may have been left or turned within the delay: its view is gone then
            if (fragment.view == null) return
            fragment.view!!.findViewById<RecyclerView>(R.id.folders).adapter!!.notifyDataSetChanged()
            fragment.view!!.findViewById<RecyclerView>(R.id.pics).adapter!!.notifyDataSetChanged()
            fragment.view!!.findViewById<RelativeLayout>(R.id.loading).setVisibility(View.GONE);
        }
    }


}
