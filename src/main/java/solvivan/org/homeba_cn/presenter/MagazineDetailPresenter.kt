/*
 * Loads and updates a magazine's detail screen through the magazine service. Each method builds
 * one request, runs it through the schedulers from RxSchedulers and subscribes with an
 * RxSubscriber. Its _onNext checks the response status. When the status is true, it passes the
 * payload or a success callback to the view. When it is false, it shows the server's message as a
 * toast. Every resulting subscription goes to the view through addSubscription, so the view holds
 * them. The methods share no state and can be called in any order.
 */
package solvivan.org.homeba_cn.presenter

import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.CommonResponse
import solvivan.org.homeba_cn.data.domain.CommonResponseList
import solvivan.org.homeba_cn.data.domain.Magazine
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.interfaces.MagazineDetailView

class MagazineDetailPresenter(view: MagazineDetailView) : BasePresenter<MagazineDetailView>(view) {
    /**
     * Requests one magazine by id and passes its data to refreshMagazine only when the response
     * status is true.
     */
    fun fechMagazine(id: Int) {
        val subscription = ServiceGenerator.magazineService()
                .magazineDetail(id)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object : RxSubscriber<CommonResponse<Magazine>>() {
                    override fun _onNext(t: CommonResponse<Magazine>) {
                        if (t.status) {
                            view.refreshMagazine(t.data)
                        } else {
                            ToastUtils.toast(t.message)
                        }
                    }
                })
        view.addSubscription(subscription)
    }

    /**
     * Requests the magazines related to this id and passes the list to refreshSuggests,
     * independently of whether fechMagazine has finished.
     */
    fun fetchSuggests(id: Int) {
        val subscription = ServiceGenerator.magazineService()
                .relations(id)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object : RxSubscriber<CommonResponseList<Magazine>>() {
                    override fun _onNext(t: CommonResponseList<Magazine>) {
                        if (t.status) {
                            view.refreshSuggests(t.data)
                        } else {
                            ToastUtils.toast(t.message)
                        }
                    }
                })
        view.addSubscription(subscription)
    }

    fun like(id: Int) {
        val subscription = ServiceGenerator.magazineService()
                .like(id)
                .compose(RxSchedulers.applySchedulers<CommonResponse<Any>>())
                .subscribeWith(object : RxSubscriber<CommonResponse<Any>>() {

                    override fun _onNext(t: CommonResponse<Any>) {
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

    /**
     * Unlike the other calls, this subscriber is built with the view's context and the please_wait
     * string. The response carries no payload, so a true status only triggers addCommentSuccess.
     */
    fun addComment(id: Int, content: String) {
        val subscription = ServiceGenerator.magazineService()
                .addComment(id, content)
                .compose(RxSchedulers.applySchedulers<CommonResponse<Void>>())
                .subscribeWith(object : RxSubscriber<CommonResponse<Void>>(view._getContext(), view._getString(R.string.please_wait)) {

                    override fun _onNext(t: CommonResponse<Void>) {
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
