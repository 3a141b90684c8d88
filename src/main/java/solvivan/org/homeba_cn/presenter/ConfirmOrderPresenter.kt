/*
 * Loads what the order-confirmation screen needs and then submits the order. Each method has the
 * same shape: a service call, RxSchedulers.applySchedulers, an RxSubscriber whose _onNext routes
 * the reply to ConfirmOrderView, and registration through addSubscription. The three load methods
 * do not depend on each other, so the caller may run them in any order. The goods ids and counts
 * strings go to the order service unchanged.
 */
package solvivan.org.homeba_cn.presenter

import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Address
import solvivan.org.homeba_cn.data.domain.CommonResponse
import solvivan.org.homeba_cn.data.domain.CommonResponseList
import solvivan.org.homeba_cn.data.domain.Coupon
import solvivan.org.homeba_cn.data.domain.Order
import solvivan.org.homeba_cn.data.domain.OrderTotal
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.interfaces.ConfirmOrderView

/**
 * 确认订单：收货地址、总价、可用优惠券数量、提交订单
 */
class ConfirmOrderPresenter(view: ConfirmOrderView) : BasePresenter<ConfirmOrderView>(view) {

    //默认地址，没有地址时为 null
    fun loadAddress() {
        val subscription = ServiceGenerator.userService()
                .addressList()
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object : RxSubscriber<CommonResponseList<Address>>() {
                    override fun _onNext(t: CommonResponseList<Address>) {
                        // Status is not checked here, and a null list becomes empty. The pick is
                        // the first address with is_default 1, else the first address, else null.
                        // Example: [A(0), B(1)] shows B, [A(0), C(0)] shows A, and [] shows null.
                        val list = t.data ?: emptyList()
                        view.showAddress(list.firstOrNull { it.is_default == 1 } ?: list.firstOrNull())
                    }

                    override fun shouldShowDialog() = false
                })
        view.addSubscription(subscription)
    }

    /**
     * couponId is forwarded as given, so the total reflects whichever coupon the caller chose. A
     * failed status shows the server message.
     */
    fun loadOrderTotal(goodsIds: String, counts: String, couponId: Int) {
        val subscription = ServiceGenerator.orderService()
                .orderTotal(goodsIds, counts, couponId)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object : RxSubscriber<CommonResponse<OrderTotal>>() {
                    override fun _onNext(t: CommonResponse<OrderTotal>) {
                        if (t.status) view.showTotal(t.data) else ToastUtils.toast(t.message)
                    }

                    override fun shouldShowDialog() = false
                })
        view.addSubscription(subscription)
    }

    fun loadCouponCount(goodsIds: String, counts: String) {
        val subscription = ServiceGenerator.orderService()
                .couponCount(goodsIds, counts)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object : RxSubscriber<CommonResponse<Coupon>>() {
                    override fun _onNext(t: CommonResponse<Coupon>) {
                        // Unlike the other calls, a failed status is dropped silently, with no
                        // toast and no callback.
                        if (t.status) view.showCouponCount(t.data)
                    }

                    override fun shouldShowDialog() = false
                })
        view.addSubscription(subscription)
    }

    fun submitOrder(goodsIds: String, counts: String, addressId: Int, colors: String, couponId: Int) {
        val subscription = ServiceGenerator.orderService()
                .submitOrder(goodsIds, counts, addressId, colors, couponId)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object : RxSubscriber<CommonResponse<Order>>(view._getContext(), R.string.please_wait) {
                    override fun _onNext(t: CommonResponse<Order>) {
                        if (t.status) view.submitOrderSuccess(t.data) else ToastUtils.toast(t.message)
                    }
                })
        view.addSubscription(subscription)
    }
}
