package solvivan.org.homeba_cn.presenter

import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.CommonResponse
import solvivan.org.homeba_cn.data.domain.CommonResponseList
import solvivan.org.homeba_cn.data.domain.Magazine
import solvivan.org.homeba_cn.data.net.ApiManager
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.interfaces.MagazineDetailView

class MagazineDetailPresenter(view: MagazineDetailView) : BasePresenter<MagazineDetailView>(view) {
    fun fechMagazine(id: Int) {
        val subscription = ApiManager.magazineApi()
                .getMagazine(id)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object : RxSubscriber<CommonResponse<Magazine>>() {
                    override fun _onNext(t: CommonResponse<Magazine>) {
                        if (t.status) {
                            mView.refreshMagazine(t.data)
                        } else {
                            ToastUtils.show(t.message)
                        }
                    }
                })
        mView.addSubscription(subscription)
    }

    fun fetchSuggests(id: Int) {
        val subscription = ApiManager.magazineApi()
                .getSuggests(id)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object : RxSubscriber<CommonResponseList<Magazine>>() {
                    override fun _onNext(t: CommonResponseList<Magazine>) {
                        if (t.status) {
                            mView.refreshSuggests(t.data)
                        } else {
                            ToastUtils.show(t.message)
                        }
                    }
                })
        mView.addSubscription(subscription)
    }

    fun like(id: Int) {
        val subscription = ApiManager.magazineApi()
                .likeMagazine(id)
                .compose(RxSchedulers.applySchedulers<CommonResponse<Any>>())
                .subscribeWith(object : RxSubscriber<CommonResponse<Any>>() {

                    override fun _onNext(t: CommonResponse<Any>) {
                        if (t.status) {
                            mView.onLikeSuccess()
                        } else {
                            ToastUtils.show(t.message)
                        }
                    }

                    override fun _onError(msg: String): Boolean {
                        return super._onError(msg)
                    }
                })
        mView.addSubscription(subscription)
    }

    fun addComment(id: Int, content: String) {
        val subscription = ApiManager.magazineApi()
                .addComment(id, content)
                .compose(RxSchedulers.applySchedulers<CommonResponse<Void>>())
                .subscribeWith(object : RxSubscriber<CommonResponse<Void>>(mView.context, mView.getString(R.string.please_wait)) {

                    override fun _onNext(t: CommonResponse<Void>) {
                        if (t.status) {
                            mView.onAddCommentSuccess()
                        } else {
                            ToastUtils.show(t.message)
                        }
                    }
                })
        mView.addSubscription(subscription)
    }
}
