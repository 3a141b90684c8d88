/*
 * Sends the user's phone and feedback text to the config service and reports the outcome to a
 * FeedbackView. Any response that reaches _onNext counts as success, whatever it contains, and an
 * error calls fail(). The subscription is registered with the view.
 */
package solvivan.org.homeba_cn.presenter

import solvivan.org.homeba_cn.data.domain.CommonResponse
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.view.interfaces.FeedbackView

class FeedbackPresenter(view: FeedbackView) : BasePresenter<FeedbackView>(view) {

    fun feedback(phone: String, content: String) {
        val subscription = ServiceGenerator.configService()
                .feedback(phone, content)
                .compose(RxSchedulers.applySchedulers())
                ?.subscribeWith(
                        object : RxSubscriber<CommonResponse<Any>>() {
                            override fun _onNext(t: CommonResponse<Any>) {
                                view.success()
                            }

                            // Calls the view's fail() before the base handler, and returns the
                            // base handler's result.
                            override fun _onError(msg: String): Boolean {
                                view.fail()
                                return super._onError(msg)
                            }
                        })
        view.addSubscription(subscription)
    }

}
