/*
 * Binds each Order into an order-list row. It shows only the first item's picture, title, color
 * and count, next to the order's total price and status text, and colors the status by state. A
 * tap opens the order only when a fragment was given.
 */
package solvivan.org.homeba_cn.view.adapter

import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Order
import solvivan.org.homeba_cn.data.image.ImageLoader
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.utils.PriceFormatter
import solvivan.org.homeba_cn.view.base.SupportFragment
import com.chad.library.adapter.base.BaseViewHolder

class OrdersAdapter(data: MutableList<Order>, item: Int, val frag: SupportFragment? = null) : BaseListAdapter<Order, BaseViewHolder>(item, data) {
    override fun convert(helper: BaseViewHolder?, order: Order?) {
        val view = helper?.itemView
        if (view != null && order != null) {
            // items must be non-null and non-empty, or binding throws here. Orders with several
            // items still show only the first one.
            val good = order.items!![0]
            ImageLoader.load(view.context, view.findViewById(R.id.iv) as ImageView, good.picture)
            (view.findViewById(R.id.tvName) as TextView).text = good.title
            (view.findViewById(R.id.tvPrice) as TextView).text = PriceFormatter.format(order.total)
            // Only PAY_WAITING and DELIVER_WAITING are drawn red. Any other status, including
            // null, uses the light color.
            if (TextUtils.equals(order.status, "PAY_WAITING") || TextUtils.equals(order.status, "DELIVER_WAITING")) {
                (view.findViewById(R.id.tvState) as TextView).setTextColor(view.context.resources.getColor(R.color.text_red))
            } else {
                (view.findViewById(R.id.tvState) as TextView).setTextColor(view.context.resources.getColor(R.color.text_light))
            }
            (view.findViewById(R.id.tvState) as TextView).text = order.status_text
            (view.findViewById(R.id.tvColor) as TextView).text = "颜色：${good.color}"
            (view.findViewById(R.id.tvCount) as TextView).text = "x${good.count}"
            view.setOnClickListener {
                // frag defaults to null, so rows of an adapter built without it do nothing on tap.
                if (frag != null) Navigator.openOrder(frag, order.id, view)
            }
        }
    }
}
