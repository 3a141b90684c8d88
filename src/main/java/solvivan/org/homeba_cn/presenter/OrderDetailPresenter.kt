/*
 * Loads one order and carries out cancel and delete on it. After each successful change it posts
 * an OrderEvent on EventBus so other screens stay in step. Cancel posts the order returned by the
 * server and then updates this view. Delete first asks for confirmation through a framework
 * AlertDialog, then posts OrderEvent(null) and clears the detail with bindOrderDetail(null). Every
 * request is registered with the view through addSubscription.
 */
package solvivan.org.homeba_cn.presenter

import android.app.AlertDialog
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.CommonResponse
import solvivan.org.homeba_cn.data.domain.Order
import solvivan.org.homeba_cn.data.event.OrderEvent
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.interfaces.OrderDetailView

/**
 * 订单详情：取消（待支付时）、确认后删除（已关闭、已完成时）；订单列表随 OrderEvent 更新
 */
class OrderDetailPresenter(view: OrderDetailView) : BasePresenter<OrderDetailView>(view) {

    fun fetchData(id: Int) {
        val subscription = ServiceGenerator.orderService()
                .getOrder(id)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object : RxSubscriber<CommonResponse<Order>>() {
                    override fun _onNext(t: CommonResponse<Order>) {
                        if (t.status) view.bindOrderDetail(t.data) else ToastUtils.toast(t.message)
                    }
                })
        view.addSubscription(subscription)
    }

    fun cancelOrder(id: Int) {
        val subscription = ServiceGenerator.orderService()
                .cancelOrder(id)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object : RxSubscriber<CommonResponse<Order>>(view._getContext()) {
                    override fun _onNext(t: CommonResponse<Order>) {
                        if (t.status) {
                            // The event is posted before the view callback. It carries the order
                            // returned by the cancel call, not the one currently on screen.
                            EventBus.post(OrderEvent(t.data))
                            view.cancelOrderSuccess(t.data)
                        } else {
                            ToastUtils.toast(t.message)
                        }
                    }
                })
        view.addSubscription(subscription)
    }

    //删除后订单不在了：bindOrderDetail(null)
    fun deleteOrder(id: Int) {
        // This uses android.app.AlertDialog, unlike the support dialog used for address deletion.
        // showDeleteDialog receives the builder, and Cancel only dismisses.
        val builder = AlertDialog.Builder(view._getContext())
                .setMessage(R.string.confirm_delete_order)
                .setPositiveButton(R.string.label_ok) { _, _ ->
                    val subscription = ServiceGenerator.orderService()
                            .deleteOrder(id)
                            .compose(RxSchedulers.applySchedulers())
                            .subscribeWith(object : RxSubscriber<CommonResponse<Any>>(view._getContext()) {
                                override fun _onNext(t: CommonResponse<Any>) {
                                    // The server message is toasted whether or not the delete
                                    // succeeded.
                                    ToastUtils.toast(t.message)
                                    if (t.status) {
                                        // OrderEvent carries null here because the order no longer
                                        // exists to send.
                                        EventBus.post(OrderEvent(null))
                                        view.bindOrderDetail(null)
                                    }
                                }
                            })
                    view.addSubscription(subscription)
                }
                .setNegativeButton(R.string.label_cancel, null)
        view.showDeleteDialog(builder)
    }
}
