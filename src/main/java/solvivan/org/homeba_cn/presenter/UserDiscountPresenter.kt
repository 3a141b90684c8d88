/*
 * Loads the coupon list for one tab of the user coupon screen. fetchData picks one of the
 * user-service requests by type and runs it through the shared scheduler transformer. A successful
 * response's data goes to the view's refresh; otherwise the server message is shown as a toast.
 * The subscription is registered with the view through addSubscription.
 */
package solvivan.org.homeba_cn.presenter

import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.CommonResponseList
import solvivan.org.homeba_cn.data.domain.Coupon
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.fragment.UserDiscountFragment
import solvivan.org.homeba_cn.view.interfaces.UserDiscountView

/**
 * 用户优惠券模块的逻辑处理层
 *
 * @see [UserDiscountFragment]
 * @see [UserDiscountView]
 */

class UserDiscountPresenter(view: UserDiscountView) : BasePresenter<UserDiscountView>(view) {

    /**
     * 获取当前类型的优惠券数据
     * @param mType 优惠券类型
     */
    fun fetchData(mType: Int, goods_id: String = "", count: String = "") {
        val allCoupons = ServiceGenerator.userService().coupons()
        val overdueOrAllCoupons = if (mType == UserDiscountFragment.TYPE_EXPIRATION_DISCOUNT) ServiceGenerator.userService().couponsOverdue() else allCoupons
        // TYPE_USE_DISCOUNT takes the available-coupons request filtered by goods_id and count.
        // TYPE_EXPIRATION_DISCOUNT takes the overdue list. Any other type falls back to all
        // coupons.
        val coupons = if (mType == UserDiscountFragment.TYPE_USE_DISCOUNT)
            ServiceGenerator.userService().couponsAvaliable(goods_id = goods_id, count = count) else overdueOrAllCoupons

        // The subscriber is built with the view's context and the please-wait string.
        class FetchDataSubscriber : RxSubscriber<CommonResponseList<Coupon>>(view._getContext(), view._getString(R.string.please_wait)) {

            override fun _onNext(t: CommonResponseList<Coupon>) {
                if (t.status) {
                    view.refresh(t.data)
                } else {
                    ToastUtils.toast(t.message)
                }
            }
        }

        coupons.compose(RxSchedulers.applySchedulers())
            .subscribeWith(FetchDataSubscriber())
            .apply {
                view.addSubscription(this)
            }
    }
}
