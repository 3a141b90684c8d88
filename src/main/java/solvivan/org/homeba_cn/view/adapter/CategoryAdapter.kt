/*
 * Binds Category items into list rows: each row shows the category picture through ImageLoader
 * and, when tapped, passes the adapter's whole data list and the tapped row's position to the
 * caller-supplied listener.
 */
package solvivan.org.homeba_cn.view.adapter

import android.widget.ImageView
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Category
import solvivan.org.homeba_cn.data.image.ImageLoader
import solvivan.org.homeba_cn.view.base.SupportFragment
import com.chad.library.adapter.base.BaseViewHolder

class CategoryAdapter(
    item: Int,
    mData: MutableList<Category>,
    val frag: SupportFragment,
    val listener: (List<Category>, Int) -> Unit
) : BaseListAdapter<Category, BaseViewHolder>(item, mData) {
    override fun convert(helper: BaseViewHolder?, category: Category?) {
        if (category != null) {
            helper!!.itemView.run {
                ImageLoader.load(context, findViewById<ImageView>(R.id.iv)!!, category.picture)
                setOnClickListener {
                    // layoutPosition is read at click time, not at bind time, so it gives the
                    // row's current place even if items moved after binding.
                    listener(data, helper.layoutPosition)
                }

            }
        }
    }
}
