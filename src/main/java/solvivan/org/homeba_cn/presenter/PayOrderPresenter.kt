/*
 * Starts payment for an order on a PayOrderView and can also trigger a simulated payment. Each
 * method sends its request through the order service and applies the shared schedulers. The
 * resulting subscriber is handed to the view through let, so it is tracked with the view's
 * subscriptions. A response whose status is false shows its message as a toast instead of
 * reporting success.
 */
package solvivan.org.homeba_cn.presenter

import solvivan.org.homeba_cn.data.domain.CommonResponse
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.utils.LogUtils
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.interfaces.PayOrderView

class PayOrderPresenter(view: PayOrderView) : BasePresenter<PayOrderView>(view) {
    fun prePay(id: Int, channel: String) {
        ServiceGenerator.orderService().run {
            prePay(id, channel)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribeWith(object : RxSubscriber<CommonResponse<String>>() {
                        override fun _onNext(t: CommonResponse<String>) {
                            when {
                                // Success passes data on with !!, so a successful response must
                                // carry data.
                                t.status -> view.prePaySuccess(t.data!!)
                                else -> ToastUtils.toast(t.message)
                            }
                        }

                        override fun _onError(msg: String): Boolean {
                            return super._onError(msg)
                        }
                    })
        }.let {
            view.addSubscription(it)
        }
    }

    fun simulatePay(id: Int) {
        ServiceGenerator.orderService().run {
            simulatePay(id)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribeWith(object : RxSubscriber<CommonResponse<Any>>() {
                        override fun _onNext(t: CommonResponse<Any>) {
                            LogUtils.info("~~~" + t.message)
                            // Returns the result of the toast call, ending here so success is
                            // reported only when status is true.
                            if (!t.status) return ToastUtils.toast(t.message)
                            view.simulatePaySuccess()
                        }

                        override fun _onError(msg: String): Boolean {
                            return super._onError(msg)
                        }
                    })
        }.let {
            view.addSubscription(it)
        }
    }
}
