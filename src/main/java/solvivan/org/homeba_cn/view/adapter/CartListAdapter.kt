/*
 * Binds one cart entry per row: image, title, colour, price, count and a status label. Row actions
 * go to the callbacks supplied by the owner. Selection is flipped on the Cart object itself before
 * onSelect is told; edit and delete pass the row's layout position, and open passes the goods id.
 */
package solvivan.org.homeba_cn.view.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Cart
import solvivan.org.homeba_cn.data.image.ImageLoader
import solvivan.org.homeba_cn.utils.PriceFormatter
import solvivan.org.homeba_cn.view.base.SupportFragment
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 购物车条目：选中、编辑、删除，点击打开商品
 */
class CartListAdapter(
    item: Int,
    data: MutableList<Cart>,
    val fragment: SupportFragment,
    val onEdit: (Cart, Int) -> Unit,
    val onSelect: (Cart) -> Unit,
    val onDelete: (Int, Int) -> Unit,
    val onOpen: (Int) -> Unit
) : BaseListAdapter<Cart, BaseViewHolder>(item, data) {

    override fun convert(helper: BaseViewHolder?, cart: Cart?) {
        val view = helper!!.itemView
        cart!!
        ImageLoader.load(view.context, view.findViewById(R.id.ivCartImg), cart.picture, R.mipmap.img_placeholder_square)
        view.findViewById<TextView>(R.id.tvCartTitle).text = cart.title
        view.findViewById<TextView>(R.id.tvCartColor).text = cart.color
        view.findViewById<TextView>(R.id.tvCartPrice).text = PriceFormatter.format(cart.price)
        // A count of 3 shows "x3".
        view.findViewById<TextView>(R.id.tvCartCount).text = "x${cart.count}"
        //不可购买的显示商品状态
        val state = view.findViewById<TextView>(R.id.tvState)
        // Status 1 hides the label; any other value shows goods?._status, and a null there shows
        // empty text.
        state.visibility = if (cart.status == 1) View.GONE else View.VISIBLE
        state.text = cart.goods?._status
        val select = view.findViewById<ImageView>(R.id.ivCartSelect)
        // Rows are reused, so the selected state is always set from the model rather than left
        // over from an earlier row.
        select.isSelected = cart.isSelected
        select.setOnClickListener {
            // The model flips first, so the view and onSelect both see the new value.
            cart.isSelected = !cart.isSelected
            select.isSelected = cart.isSelected
            onSelect(cart)
        }
        // layoutPosition is read when clicked, not when bound, so it reflects rows inserted or
        // removed since.
        view.findViewById<View>(R.id.tvEdit).setOnClickListener { onEdit(cart, helper.layoutPosition) }
        view.findViewById<View>(R.id.tvDelete).setOnClickListener { onDelete(cart.id, helper.layoutPosition) }
        // Tapping anywhere else on the row opens the goods by its id.
        view.setOnClickListener { onOpen(cart.goods_id) }
    }
}
