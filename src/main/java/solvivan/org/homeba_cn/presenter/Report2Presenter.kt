/*
 * Sends a report on a comment, with a reason and content, and tells the view when the server
 * accepts it. The subscriber is built with the view's context and wait-message string, and its
 * subscription is registered with the view.
 */
package solvivan.org.homeba_cn.presenter

import android.content.Context
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.CommonResponse
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.interfaces.Report2View

class Report2Presenter(view: Report2View) : BasePresenter<Report2View>(view) {
    fun report(commentId: Int, reason: String, content: String) {
        val observable = ServiceGenerator.commentService()
                .report(commentId, reason, content)
                .compose(RxSchedulers.applySchedulers<CommonResponse<Void>>())

        class ReportSubscriber(context: Context, s: String) : RxSubscriber<CommonResponse<Void>>(context, s) {
            override fun _onNext(baseResponse: CommonResponse<Void>) {
                // The server message is toasted whatever the status, so a refusal still gets
                // feedback. reportSuccess follows only when status is true.
                ToastUtils.toast(baseResponse.message)
                if (!baseResponse.status) return
                view.reportSuccess()
            }
        }

        val subscription = observable
                ?.subscribeWith(ReportSubscriber(view._getContext(), view._getString(R.string.wait_message)))
        view.addSubscription(subscription)
    }
}
