/*
 * Renders Goods rows with an image, a title, the sale price and, when it differs, the original
 * price. Each row has two actions. Tapping the add-to-cart area passes the goods to the optional
 * listener supplied by the caller. Tapping anywhere else on the row opens the goods detail page
 * for its id through Navigator, using the held fragment.
 */
package solvivan.org.homeba_cn.view.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Goods
import solvivan.org.homeba_cn.data.image.ImageLoader
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.utils.PriceFormatter
import solvivan.org.homeba_cn.view.base.SupportFragment
import solvivan.org.homeba_cn.view.widgets.SquareImageView
import com.chad.library.adapter.base.BaseViewHolder

class SceneDetailAdapter(
        item: Int,
        mData: MutableList<Goods>,
        val frag: SupportFragment,
        val listener: ((goods: Goods) -> Unit)?
) : BaseListAdapter<Goods, BaseViewHolder>(item, mData) {

    override fun convert(helper: BaseViewHolder?, goods: Goods?) {
        // A null item binds nothing, so the recycled view keeps whatever it last showed.
        if (goods == null) return
        val itemView = helper!!.itemView
        val context = itemView.context

        ImageLoader.load(
                itemView.context,
                itemView.findViewById<SquareImageView>(R.id.ivGoods),
                goods.picture
        )

        itemView.findViewById<TextView>(R.id.tvGoodsTitle).text = goods.title

        // a sale price of 0 means the exact price is unknown
        if (goods.sale_price == 0f) {
            itemView.findViewById<TextView>(R.id.tvPrice).text =
                    itemView.context.resources.getString(R.string.price_uncertain)
        } else {
            itemView.findViewById<TextView>(R.id.tvPrice).text =
                    PriceFormatter.format(goods.sale_price)
        }

        // Equal prices hide the original-price block, and INVISIBLE keeps its space so the row
        // layout does not shift. Example: a sale_price of 0 with a price of 0 shows the uncertain
        // text and no original price.
        if (goods.sale_price == goods.price) {
            itemView.findViewById<RelativeLayout>(R.id.originalPriceContainer).visibility =
                    View.INVISIBLE
        } else {
            itemView.findViewById<TextView>(R.id.tvOriginalPrice).text =
                    PriceFormatter.format(goods.price)
            itemView.findViewById<RelativeLayout>(R.id.originalPriceContainer).visibility =
                    View.VISIBLE
        }

        itemView.findViewById<LinearLayout>(R.id.add2cart).setOnClickListener {
            listener?.invoke(goods)
        }

        itemView.setOnClickListener {
            Navigator.toGoodsDetail(frag, goods.id)
        }
    }
}
