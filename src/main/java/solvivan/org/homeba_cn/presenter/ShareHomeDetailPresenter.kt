/*
 * Loads one shared-home record by id, sends a like for it and posts a comment on it, each through
 * a shareHomeService network call. Every method follows the same path: build the request, compose
 * it with RxSchedulers.applySchedulers(), subscribe with an RxSubscriber whose _onNext checks the
 * response status, then pass the subscription to view.addSubscription. A true status calls the
 * matching view callback; a false one shows the server's message through ToastUtils. fetchData and
 * addComment give the subscriber the view's context and the please_wait string, while like uses
 * the no-argument subscriber.
 */
package solvivan.org.homeba_cn.presenter

import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.CommonResponse
import solvivan.org.homeba_cn.data.domain.ShareHome
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.interfaces.ShareHomeDetailView

class ShareHomeDetailPresenter(view: ShareHomeDetailView) : BasePresenter<ShareHomeDetailView>(view) {
    fun fetchData(id: Int) {
        val subscription = ServiceGenerator.shareHomeService().shareHomeDetail(id)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object : RxSubscriber<CommonResponse<ShareHome>>(view._getContext(), view._getString(R.string.please_wait)) {
                    override fun _onNext(t: CommonResponse<ShareHome>) {
                        // t.data reaches refreshData only when status is true; on false the view
                        // is left unrefreshed and only the message is toasted.
                        if (t.status) {
                            view.refreshData(t.data)
                        } else {
                            ToastUtils.toast(t.message)
                        }
                    }

                    override fun _onError(msg: String): Boolean {
                        return super._onError(msg)
                    }
                })
        // The subscription is handed over after subscribeWith has already started the request, so
        // the view holds a request that is already running.
        view.addSubscription(subscription)
    }

    fun like(id: Int) {
        val subscription = ServiceGenerator.shareHomeService().like(id)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object : RxSubscriber<CommonResponse<Any?>>() {
                    override fun _onNext(t: CommonResponse<Any?>) {
                        if (t.status) {
                            view.likeSuccess()
                        } else {
                            ToastUtils.toast(t.message)
                        }
                    }

                    override fun _onError(msg: String): Boolean {
                        return super._onError(msg)
                    }
                })
        view.addSubscription(subscription)
    }

    fun addComment(id: Int, content: String) {
        val subscription = ServiceGenerator.shareHomeService().addComment(id, content)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object : RxSubscriber<CommonResponse<Void?>>(view._getContext(), view._getString(R.string.please_wait)) {
                    override fun _onNext(t: CommonResponse<Void?>) {
                        if (t.status) {
                            view.addCommentSuccess()
                        } else {
                            ToastUtils.toast(t.message)
                        }
                    }
                })
        view.addSubscription(subscription)
    }
}
