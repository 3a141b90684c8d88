/*
 * Binds Goods items into grid or list cells and widens the load-more row when the list is a grid.
 * convert fills in picture, title, subtitle and prices, and shows the original price only when it
 * differs from the sale price. Tapping a cell opens the goods detail through Navigator, using the
 * hosting fragment. onAttachedToRecyclerView installs a span lookup only when the layout manager
 * is a GridLayoutManager, so the lookup takes effect only if the manager is set before the adapter
 * is attached.
 */
package solvivan.org.homeba_cn.view.adapter

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Goods
import solvivan.org.homeba_cn.data.image.ImageLoader
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.utils.PriceFormatter
import solvivan.org.homeba_cn.view.base.SupportFragment
import solvivan.org.homeba_cn.view.widgets.SquareImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class GoodListAdapter(data: MutableList<Goods>, item: Int, val fragment: SupportFragment) :
    BaseListAdapter<Goods, BaseViewHolder>(item, data) {

    override fun convert(helper: BaseViewHolder?, good: Goods?) {
        helper?.itemView.ifNotNull { view ->
            good.ifNotNull { goods ->
                view.run {
                    ImageLoader.load(context, findViewById<View>(R.id.iv)!! as SquareImageView, goods.picture)
                    findViewById<View>(R.id.tvTitle)!!.let { (it as TextView).text = goods.title }
                    findViewById<View>(R.id.tvDesc)!!.let { (it as TextView).text = goods.sub_title }
                    // Exact float comparison: a sale_price of 0f shows the price_uncertain string
                    // instead of a formatted zero.
                    if (goods.sale_price == 0f) {
                        findViewById<View>(R.id.tvPrice)!!.let {
                            (it as TextView).text = context.resources.getString(R.string.price_uncertain)
                        }
                    } else {
                        findViewById<View>(R.id.tvPrice)!!.let { (it as TextView).text = PriceFormatter.format(goods.sale_price) }
                    }
                    // Both branches set visibility explicitly because recycled views may keep the
                    // previous state. For example, sale 80f and price 100f show 100 as the
                    // original price, while 100f and 100f hide the container. INVISIBLE keeps its
                    // space, so cell heights stay equal.
                    if (goods.sale_price == goods.price) {
                        findViewById<View>(R.id.originalPriceContainer)!!.let { (it as RelativeLayout).visibility = View.INVISIBLE }
                    } else {
                        findViewById<View>(R.id.tvOriginalPrice)!!.let { (it as TextView).text = PriceFormatter.format(goods.price) }
                        findViewById<View>(R.id.originalPriceContainer)!!.let { (it as RelativeLayout).visibility = View.VISIBLE }
                    }
                    setOnClickListener {
                        Navigator.toGoodsDetail(fragment, goods.id)
                    }
                }

            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView?) {
        recyclerView!!.layoutManager.let { layoutManager ->
            if (layoutManager is GridLayoutManager) {
                layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // In a two-column grid, each goods cell takes one span and the loading row
                    // takes two, so it fills a whole line. With a different span count, that row
                    // no longer matches the full width.
                    override fun getSpanSize(position: Int): Int {
                        var type = getItemViewType(position)
                        // The load-more row takes two spans
                        if (type == BaseQuickAdapter.LOADING_VIEW) {
                            return 2
                        }
                        return 1
                    }
                }
            }
        }
    }
}
