/*
 * Binds Picture items into rows of a share detail list, loading each picture's image through
 * ImageLoader and showing its description as the row's text.
 */
package solvivan.org.homeba_cn.view.adapter

import android.widget.ImageView
import android.widget.TextView
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Picture
import solvivan.org.homeba_cn.data.image.ImageLoader
import solvivan.org.homeba_cn.view.base.SupportFragment
import com.chad.library.adapter.base.BaseViewHolder

class ShareHomeDetailAdapter(item: Int, mData: MutableList<Picture>, val fragment: SupportFragment) :
    BaseListAdapter<Picture, BaseViewHolder>(item, mData) {
    override fun convert(helper: BaseViewHolder?, picture: Picture?) {
        // A null picture skips binding, so a recycled row keeps whatever image and text it showed
        // before.
        if (picture != null) {
            helper!!.itemView.run {
                ImageLoader.load(
                    context,
                    findViewById<ImageView>(R.id.ivShareHomeDetail)!!,
                    picture.picture
                )
                (findViewById(R.id.tvShareHomeDetailContent) as TextView).text =
                    picture.description
            }
        }
    }
}
