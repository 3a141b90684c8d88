/*
 * Shows a checkout screen for cart items passed in the fragment arguments and submits them as one
 * order. handleArguments stores the items before initView binds them to the list and wires the
 * submit and coupon buttons. initData then asks the presenter for the address, the order total and
 * the coupon count, and listens on the event bus for address and coupon choices made on other
 * screens. The presenter answers through showAddress, showTotal, showCouponCount and
 * submitOrderSuccess, and these callbacks share mAddress, mCoupon and the cached total so the
 * shown total is the loaded total minus the chosen coupon's price.
 */
package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Address
import solvivan.org.homeba_cn.data.domain.Cart
import solvivan.org.homeba_cn.data.domain.Coupon
import solvivan.org.homeba_cn.data.domain.Order
import solvivan.org.homeba_cn.data.domain.OrderTotal
import solvivan.org.homeba_cn.data.event.AddressEvent
import solvivan.org.homeba_cn.data.event.CouponEvent
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.presenter.ConfirmOrderPresenter
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.utils.PriceFormatter
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.adapter.CartAdapter
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.ConfirmOrderView
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.fragment_confirm_order.*
import java.text.DecimalFormat

class ConfirmOrderFragment : BaseFragment<HomeActivity, ConfirmOrderPresenter>(), ConfirmOrderView {

    /**
     * Null until handleArguments runs; initView casts it to MutableList, so the "obj" argument
     * must be set before the view is built.
     */
    private var mCarts: List<Cart>? = null
    private var mCoupon: Coupon? = null
    /**
     * Last total from the presenter, kept so a coupon change can redraw the prices without loading
     * again.
     */
    private var orderTatal: OrderTotal? = null
    //使用优惠券前的优惠券数量
    private var mCouponCount = 0
    private var mAddress: Address? = null
    /**
     * Comma-joined goods ids and counts built in initData, passed to the coupon picker for these
     * goods.
     */
    private var mGoodsId = ""
    private var mCount = ""

    override fun initPresenter() = ConfirmOrderPresenter(this)

    override val resId: Int
        get() = R.layout.fragment_confirm_order

    override fun handleArguments(args: Bundle) {
        super.handleArguments(args)
        mCarts = args.getParcelableArrayList("obj")
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        back.setOnClickListener {
            back()
        }
        title.text = getString(R.string.confirm_order)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = CartAdapter(mCarts as MutableList<Cart>, R.layout.item_pre_order, this)
        submitOrder.setOnClickListener {
            // An address is required here; the later mAddress!! relies on this check.
            if (mAddress == null) {
                ToastUtils.toast(R.string.address_not_null)
                return@setOnClickListener
            }
            val goodsIds = StringBuilder()
            val counts = StringBuilder()
            val colors = StringBuilder()
            // Builds three parallel comma lists in cart order, with no separator after the last
            // item; e.g. carts with goods 5 and 9 and counts 1 and 3 give "5,9" and "1,3".
            mCarts?.forEachIndexed { index, cart ->
                goodsIds.append(cart.goods_id)
                counts.append(cart.count)
                colors.append(cart.color_id)
                if (index != mCarts!!.size - 1) {
                    goodsIds.append(",")
                    counts.append(",")
                    colors.append(",")
                }
            }
            // Coupon id 0 is sent when no coupon is chosen, the same value initData uses for the
            // first total.
            mPresenter.submitOrder(goodsIds.toString(), counts.toString(), mAddress!!.id, colors.toString()
                    , mCoupon?.id ?: 0)
        }
        useCouponContainer.setOnClickListener {
            Navigator.toUserDiscount(this, UserDiscountFragment.TYPE_USE_DISCOUNT, mGoodsId, mCount)
        }
    }

    override fun initData() {
        mPresenter.loadAddress()
        val goodsIds = StringBuilder()
        val counts = StringBuilder()
        mCarts?.forEachIndexed { index, cart ->
            goodsIds.append(cart.goods_id)
            counts.append(cart.count)
            if (index != mCarts!!.size - 1) {
                goodsIds.append(",")
                counts.append(",")
            }
        }
        this.mGoodsId = goodsIds.toString()
        this.mCount = counts.toString()
        // The total is loaded without a coupon; any coupon discount is subtracted locally in
        // showTotal.
        mPresenter.loadOrderTotal(goodsIds.toString(), counts.toString(), 0)
        mPresenter.loadCouponCount(goodsIds.toString(), counts.toString())
        val addressBus = EventBus.toObservable(AddressEvent::class.java)
                .subscribe {
                    // Only address events of type 2 or 0 replace the shown address; other types
                    // are ignored here.
                    if (it.type == 2 || it.type == 0)
                        showAddress(it.data)
                }
        addSubscription(addressBus)
        // A coupon event either sets the chosen coupon and shows its price as a whole number, or
        // clears it and shows again the count saved by showCouponCount.
        addSubscription(EventBus.toObservable(CouponEvent::class.java).subscribe {
            if (it.coupon != null) {
                mCoupon = it.coupon
                tvCouponTitle.text = getString(R.string.used_coupon)
                tvAvaliableCouponCount.text = it.coupon!!.price.toInt().toString() + getString(R.string.coupon_unit)
            } else {
                mCoupon = null
                tvCouponTitle.text = getString(R.string.use_discount)
                tvAvaliableCouponCount.text = mCouponCount.toString() + getString(R.string.coupon_avaliable)
            }
            // If no total has arrived yet the cached value is null and showTotal does nothing.
            showTotal(orderTatal)
        })
    }

    override fun showAddress(address: Address?) {
        this.mAddress = address
        // With no address the add-address prompt is shown instead, and submitting stays blocked
        // until an address event arrives.
        if (address == null) {
            addAddressContainer.visibility = View.VISIBLE
            addressContainer.visibility = View.GONE
            addAddressContainer.setOnClickListener {
                Navigator.toEditAddress(this, null)
            }
        } else {
            addAddressContainer.visibility = View.GONE
            addressContainer.visibility = View.VISIBLE
            tvName.text = "${address.name} ${address.phone}"
            val sb = StringBuilder()
            if (!TextUtils.isEmpty(address.province)) {
                sb.append(address.province).append(" ")
            }
            // The city is skipped when it equals the province, so e.g. province and city both
            // "Beijing" print "Beijing" once.
            if (!TextUtils.isEmpty(address.city) && !TextUtils.equals(address.province, address.city)) {
                sb.append(address.city).append(" ")
            }
            if (!TextUtils.isEmpty(address.area)) {
                sb.append(address.area).append(" ")
            }
            if (!TextUtils.isEmpty(address.street)) {
                sb.append(address.street).append(" ")
            }
            if (!TextUtils.isEmpty(address.address)) {
                sb.append(address.address)
            }
            tvAddress.text = sb.toString()
            addressContainer.setOnClickListener {
                Navigator.toAddressManagement(this, 1)
            }
        }

    }

    override fun showCouponCount(data: Coupon?) {
        // A null result leaves the saved count at its previous value, 0 at first.
        data?.let {
            mCouponCount = it.count
            tvAvaliableCouponCount.text = it.count.toString() + getString(R.string.coupon_avaliable)
        }
    }

    override fun showTotal(data: OrderTotal?) {
        data?.let {
            this.orderTatal = data
            tvShipPrice.text = PriceFormatter.format(it.freight)
            tvGoodsTotalPrice.text = PriceFormatter.format(it.origin_total)

            // The discount is read from the current coupon on each call; e.g. total 100.5 with
            // coupon price 20 shows 80.50.
            val coupon = this.mCoupon
            val price = coupon?.price ?: 0f
            val format = DecimalFormat("0.00").format(it.total - price)
            tvTotalPrice.text = PriceFormatter.format(it.total - price)
            tvOrderTotal.text = format
        }
    }

    override fun submitOrderSuccess(data: Order) {
        ToastUtils.toast(R.string.confirm_order_success)
        Navigator.toOrderSuccess(this, data)
        MobclickAgent.onEvent(mActivity, "event_03")
    }

    companion object {
        /**
         * Puts the carts under "obj", the key that handleArguments reads back.
         */
        fun instance(data: ArrayList<Cart>): ConfirmOrderFragment = ConfirmOrderFragment().apply {
            arguments = Bundle().apply {
                putParcelableArrayList("obj", data)
            }
        }
    }
}
