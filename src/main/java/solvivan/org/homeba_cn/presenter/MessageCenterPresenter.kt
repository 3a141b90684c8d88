/*
 * Fetches the message types for the message center and hands the list to refreshData. A false
 * status shows the server's message as a toast instead, and the subscription is registered with
 * the view.
 */
package solvivan.org.homeba_cn.presenter

import solvivan.org.homeba_cn.data.domain.CommonResponseList
import solvivan.org.homeba_cn.data.domain.Message
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.interfaces.MessageCenterView

class MessageCenterPresenter(view: MessageCenterView) : BasePresenter<MessageCenterView>(view) {

    fun fetchData() {
        val subscription = ServiceGenerator.messageService().messageType()
                .compose(RxSchedulers.applySchedulers<CommonResponseList<Message>>())
                ?.subscribeWith(object : RxSubscriber<CommonResponseList<Message>>() {

                    override fun _onNext(t: CommonResponseList<Message>) {
                        // The toast call's result is returned, which ends the method before
                        // refreshData whenever the status is false.
                        if (!t.status) return ToastUtils.toast(t.message)
                        view.refreshData(t.data)
                    }

                    override fun _onError(msg: String): Boolean {
                        return super._onError(msg)
                    }
                })
        view.addSubscription(subscription)
    }
}
