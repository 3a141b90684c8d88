/*
 * Binds each Magazine into a suggestion row with its picture, title and subtitle. On tap it hands
 * the item's url_schema to Navigator instead of opening the magazine by id.
 */
package solvivan.org.homeba_cn.view.adapter

import android.widget.ImageView
import android.widget.TextView
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Magazine
import solvivan.org.homeba_cn.data.image.ImageLoader
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.view.base.SupportFragment
import com.chad.library.adapter.base.BaseViewHolder

class MagazineSuggestAdapter(data: MutableList<Magazine>, item: Int, val fragment: SupportFragment) : BaseListAdapter<Magazine, BaseViewHolder>(item, data) {
    override fun convert(helper: BaseViewHolder?, item: Magazine?) {
        val view = helper?.itemView
        // Both the holder and the item are checked, so a null in either one leaves the row unbound
        // instead of throwing.
        if (view != null && item != null) {
            val mContext = view.context

            ImageLoader.load(mContext, view.findViewById(R.id.iv) as ImageView, item.picture)

            (view.findViewById(R.id.title) as TextView).text = item.title
            (view.findViewById(R.id.desc) as TextView).text = item.sub_title
            view.setOnClickListener {
                Navigator.openUrlSchema(fragment, item.url_schema)
            }
        }
    }
}
