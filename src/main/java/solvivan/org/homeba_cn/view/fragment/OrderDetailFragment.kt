/*
 * Shows one order, fetched by the id passed in arguments, with cancel, pay, delete and logistics
 * actions chosen by its status. The presenter answers through bindOrderDetail, which is also
 * reused for the order returned by cancelOrderSuccess. That method caches the order for the pay
 * and logistics taps and rebuilds every field. A null order closes the screen, and delete
 * confirmation arrives as a dialog builder that is simply shown.
 */
package solvivan.org.homeba_cn.view.fragment

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.common.ID
import solvivan.org.homeba_cn.data.domain.CLOSE
import solvivan.org.homeba_cn.data.domain.FINISH
import solvivan.org.homeba_cn.data.domain.Order
import solvivan.org.homeba_cn.data.domain.PAY_WAITING
import solvivan.org.homeba_cn.data.domain.UNPAID_CLOSE
import solvivan.org.homeba_cn.data.image.ImageLoader
import solvivan.org.homeba_cn.presenter.OrderDetailPresenter
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.utils.PriceFormatter
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.activity.WebActivity
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.OrderDetailView
import kotlinx.android.synthetic.main.fragment_order_detail.*

/**
 * 订单详情：状态、订单号、商品、运费、优惠、合计、支付方式、物流；待支付时可取消、去支付，关闭或完成后可删除
 */
class OrderDetailFragment : BaseFragment<HomeActivity, OrderDetailPresenter>(), OrderDetailView {
    // Read from arguments; Bundle.getInt yields 0 if the key is absent. Used for fetch, cancel and
    // delete.
    private var mId = 0
    // Last bound order; it stays null until the first bind, so pay and logistics taps do nothing
    // before data arrives.
    private var mOrder: Order? = null

    override val resId: Int
        get() = R.layout.fragment_order_detail

    override fun initPresenter() = OrderDetailPresenter(this)

    override fun handleArguments(args: Bundle) {
        mId = args.getInt(ID)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        back.setOnClickListener { back() }
        title.text = getString(R.string.order_detail)
        tvCancel.setOnClickListener { mPresenter.cancelOrder(mId) }
        tvDelete.setOnClickListener { mPresenter.deleteOrder(mId) }
        // Payment goes through the order-success screen, which receives the cached order.
        tvActionPay.setOnClickListener { mOrder?.let { Navigator.toOrderSuccess(this, it) } }
        //物流信息
        tvTrade.setOnClickListener { mOrder?.trade_url?.let { Navigator.toWeb(mActivity, it, WebActivity.typeWeb) } }
    }

    override fun initData() {
        mPresenter.fetchData(mId)
    }

    //null：订单已删除，关闭
    override fun bindOrderDetail(data: Order?) {
        if (data == null) {
            back()
            return
        }
        mOrder = data
        tvState.text = data.status_text
        tvOrderNum.text = getString(R.string.order_num, data.order_no)
        tvDate.text = data.created_at
        // Cleared first, so rebinding after a cancel does not stack a second set of goods rows.
        goodsContainer.removeAllViews()
        // One inflated item_pre_order row per goods entry; a null items list leaves the container
        // empty.
        data.items?.forEach { goods ->
            val item = View.inflate(mActivity, R.layout.item_pre_order, null)
            ImageLoader.load(mActivity, item.findViewById(R.id.ivCartImg), goods.picture)
            item.findViewById<TextView>(R.id.tvCartTitle).text = goods.title
            item.findViewById<TextView>(R.id.tvCartColor).text = "颜色：${goods.color}"
            item.findViewById<TextView>(R.id.tvCartPrice).text = PriceFormatter.format(goods.sale_price)
            item.findViewById<TextView>(R.id.tvCartCount).text = "x ${goods.count}"
            goodsContainer.addView(item)
        }
        tvShipPrice.text = PriceFormatter.format(data.freight)
        tvDiscount.text = PriceFormatter.format(data.discount_price)
        tvTotalPrice.text = PriceFormatter.format(data.total)
        tvPayMethod.text = data.pay_method_text
        tvTrade.text = data.trade_name
        // Cancel and pay are shown only while status equals PAY_WAITING.
        val waiting = if (data.status == PAY_WAITING) View.VISIBLE else View.GONE
        tvCancel.visibility = waiting
        tvActionPay.visibility = waiting
        // Delete is offered only for UNPAID_CLOSE, CLOSE or FINISH; any other status hides it.
        val closed = data.status == UNPAID_CLOSE || data.status == CLOSE || data.status == FINISH
        tvDelete.visibility = if (closed) View.VISIBLE else View.GONE
    }

    override fun cancelOrderSuccess(data: Order?) {
        // Same binding as a fetch, so a null result also backs out of the screen.
        bindOrderDetail(data)
    }

    override fun showDeleteDialog(builder: AlertDialog.Builder) {
        builder.show()
    }

    companion object {
        /**
         * Stores the id under ID, where handleArguments reads it back.
         */
        fun instance(id: Int): OrderDetailFragment = OrderDetailFragment().apply {
            arguments = Bundle().apply { putInt(ID, id) }
        }
    }
}
