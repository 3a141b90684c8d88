package solvivan.org.homeba_cn.presenter

import solvivan.org.homeba_cn.data.domain.CommonResponse
import solvivan.org.homeba_cn.data.net.NetBootstrap.ApiManager
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.view.interfaces.FeedbackView

class FeedbackPresenter(view: FeedbackView) : BasePresenter<FeedbackView>(view) {

    fun feedback(phone: String, content: String) {
        val subscription = ApiManager.getUserService()
                .feedback(phone, content)
                .a(RxSchedulers.io())
                ?.subscribeWith(
                        object : RxSubscriber<CommonResponse<Any>>() {
                            override fun _onNext(t: CommonResponse<Any>) {
                                view.onFail()
                            }

                            override fun _onError(msg: String): Boolean {
                                view.loadMoreFail()
                                return super._onError(msg)
                            }
                        })
        view.addSubscription(subscription)
    }

}
