/*
 * Loads the separate parts of a goods detail page and toggles its like state. Each part is its own
 * request keyed by the same goods id and registered with the view through addSubscription. Replies
 * can arrive in any order, and each one feeds its own bind method. Only loadGoodsDetail and like
 * look at status and toast the server message on failure. The design story, meta, scene and
 * related-goods loaders pass t.data straight to the view, so the view receives null whenever a
 * reply carries no data.
 */
package solvivan.org.homeba_cn.presenter

import solvivan.org.homeba_cn.data.domain.CommonResponse
import solvivan.org.homeba_cn.data.domain.CommonResponseList
import solvivan.org.homeba_cn.data.domain.DesignStory
import solvivan.org.homeba_cn.data.domain.Goods
import solvivan.org.homeba_cn.data.domain.GoodsMeta
import solvivan.org.homeba_cn.data.domain.GoodsScene
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.interfaces.GoodsDetailView

/**
 * 商品详情：商品、设计故事、商品参数、场景图、相关商品，喜欢
 */
class GoodsDetailPresenter(view: GoodsDetailView) : BasePresenter<GoodsDetailView>(view) {

    fun loadGoodsDetail(id: Int) {
        val subscription = ServiceGenerator.goodsService().getGoodsDetail(id)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object : RxSubscriber<CommonResponse<Goods>>() {
                    override fun _onNext(t: CommonResponse<Goods>) {
                        // A false status leaves the page unbound and only shows the toast.
                        if (t.status) {
                            view.bindGoodsDetail(t.data)
                        } else {
                            ToastUtils.toast(t.message)
                        }
                    }
                })
        view.addSubscription(subscription)
    }

    fun loadDesignStory(id: Int) {
        val subscription = ServiceGenerator.goodsService().getDesignStory(id)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object : RxSubscriber<CommonResponse<DesignStory?>>() {
                    // Status is ignored. The type parameter is nullable, so bindGoodsDesignStory
                    // has to accept null when the goods has no story.
                    override fun _onNext(t: CommonResponse<DesignStory?>) {
                        view.bindGoodsDesignStory(t.data)
                    }
                })
        view.addSubscription(subscription)
    }

    fun loadGoodsMeta(id: Int) {
        val subscription = ServiceGenerator.goodsService().getGoodsMeta(id)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object : RxSubscriber<CommonResponse<GoodsMeta?>>() {
                    override fun _onNext(t: CommonResponse<GoodsMeta?>) {
                        view.bindGoodsMeta(t.data)
                    }
                })
        view.addSubscription(subscription)
    }

    fun loadGoodsScene(id: Int) {
        val subscription = ServiceGenerator.goodsService().getGoodsScene(id)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object : RxSubscriber<CommonResponse<GoodsScene?>>() {
                    // This follows the same contract as loadDesignStory: a nullable GoodsScene
                    // reaches bindGoodsScene without a status check.
                    override fun _onNext(t: CommonResponse<GoodsScene?>) {
                        view.bindGoodsScene(t.data)
                    }
                })
        view.addSubscription(subscription)
    }

    fun loadRelatedGoods(id: Int) {
        val subscription = ServiceGenerator.goodsService().getRelatedGoods(id)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object : RxSubscriber<CommonResponseList<Goods>>() {
                    override fun _onNext(t: CommonResponseList<Goods>) {
                        view.bindRelatedGoods(t.data)
                    }
                })
        view.addSubscription(subscription)
    }

    //喜欢与取消喜欢
    fun like(id: Int) {
        // One request serves both like and unlike. likeSuccess receives no data, so tracking which
        // state resulted is left to the view.
        val subscription = ServiceGenerator.goodsService().like(id)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object : RxSubscriber<CommonResponse<Any>>() {
                    override fun _onNext(t: CommonResponse<Any>) {
                        if (t.status) {
                            view.likeSuccess()
                        } else {
                            ToastUtils.toast(t.message)
                        }
                    }
                })
        view.addSubscription(subscription)
    }
}
