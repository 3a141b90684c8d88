/*
 * Binds each Cart to a row built from the layout id passed as item; BaseListAdapter holds that id
 * and the data list, and convert fills each row. The title, color, price and count go into text
 * views, and the picture is loaded through ImageLoader.
 */
package solvivan.org.homeba_cn.view.adapter

import android.widget.TextView
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Cart
import solvivan.org.homeba_cn.data.image.ImageLoader
import solvivan.org.homeba_cn.view.base.SupportFragment
import com.chad.library.adapter.base.BaseViewHolder

class CartAdapter(
        data: MutableList<Cart>,
        item: Int,
        val frag: SupportFragment
) : BaseListAdapter<Cart, BaseViewHolder>(item, data) {

    override fun convert(helper: BaseViewHolder?, cart: Cart) {
        val itemView = helper!!.itemView
        val context = itemView.context

        val title = cart.title
        val picture = cart.picture

        itemView.findViewById<TextView>(R.id.tvCartTitle).text = title

        ImageLoader.load(
                context,
                itemView.findViewById(R.id.ivCartImg),
                picture
        )

        itemView.findViewById<TextView>(R.id.tvCartColor).text = "颜色：${cart.color}"
        // The price is shown as the raw number, with no formatting applied.
        itemView.findViewById<TextView>(R.id.tvCartPrice).text = cart.price.toString()
        itemView.findViewById<TextView>(R.id.tvCartCount).text = "x ${cart.count}"
    }
}
