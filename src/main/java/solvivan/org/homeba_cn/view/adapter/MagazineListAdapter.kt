/*
 * Binds each Magazine to a row of a magazine list. It loads the cover picture, fills the title and
 * subtitle, shows any tags as hashtags and opens the magazine by id on tap.
 */
package solvivan.org.homeba_cn.view.adapter

import android.view.View
import android.widget.TextView
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Magazine
import solvivan.org.homeba_cn.data.image.ImageLoader
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.view.base.SupportFragment
import solvivan.org.homeba_cn.view.widgets.ImageView43ForWidth
import com.chad.library.adapter.base.BaseViewHolder

class MagazineListAdapter(item: Int, mData: MutableList<Magazine>, val fragment: SupportFragment, val type: Int = 0) : BaseListAdapter<Magazine, BaseViewHolder>(item, mData) {
    override fun convert(helper: BaseViewHolder?, item: Magazine?) {
        if (item != null) {
            val view = helper!!.itemView
            val mContext = view.context

            // These four views are hidden on every bind, so no row of this list ever shows the
            // main title, subtitle or dividers of the shared layout.
            view.findViewById<View>(R.id.tvMagazineMainTitle).visibility = View.GONE
            view.findViewById<View>(R.id.tvMagazineSubTitle).visibility = View.GONE
            view.findViewById<View>(R.id.tvMagazineDivider1).visibility = View.GONE
            view.findViewById<View>(R.id.tvMagazineDivider2).visibility = View.GONE
            ImageLoader.load(mContext, view.findViewById(R.id.ivMagazine) as ImageView43ForWidth, item.picture)

            (view.findViewById(R.id.tvMagazineTitle) as TextView).text = item.title
            (view.findViewById(R.id.tvMagazineDesc) as TextView).text = item.sub_title
            // Each tag becomes "#tag " with a trailing space, so tags [a, b] give "#a #b ".
            val buffer = StringBuffer()
            item.tags?.forEach {
                buffer.append("#$it ")
            }

            // Visibility is set in both branches because rows are reused. A row with null or empty
            // tags must not keep an earlier row's tag text visible.
            if (item.tags != null && item.tags!!.size != 0) {
                view.findViewById<View>(R.id.tvMagazineTags).visibility = View.VISIBLE
                (view.findViewById(R.id.tvMagazineTags) as TextView).text = buffer.toString()
            } else {
                view.findViewById<View>(R.id.tvMagazineTags).visibility = View.GONE
            }

            // The listener captures this item's id, so a reused row always opens the magazine it
            // was last bound to.
            view.setOnClickListener {
                Navigator.openMagazine(fragment, item.id)
            }
        }
    }
}
