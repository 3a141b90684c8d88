/*
 * Backs the scene detail screen: loading the scene and its related goods, liking, commenting and
 * putting goods into the cart. Every method builds one request, runs it through
 * RxSchedulers.applySchedulers and registers the subscription with the view. A true status calls
 * the matching SceneDetailView method, and a false one toasts the server message. Calls the user
 * waits on (add all to cart, open goods, add comment) build their subscriber with the view's
 * context and the please_wait string read through _getString. The loads and like use the
 * subscriber without arguments.
 */
package solvivan.org.homeba_cn.presenter

import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.CommonResponse
import solvivan.org.homeba_cn.data.domain.CommonResponseList
import solvivan.org.homeba_cn.data.domain.Goods
import solvivan.org.homeba_cn.data.domain.Scene
import solvivan.org.homeba_cn.data.net.DataManager
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.interfaces.SceneDetailView

//场景详情：场景、相关商品、喜欢、评论、一键加入购物车
class SceneDetailPresenter(view: SceneDetailView) : BasePresenter<SceneDetailView>(view) {
    fun fetchScene(id: Int) {
        val subscription = ServiceGenerator.sceneService().sceneDetail(id)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object : RxSubscriber<CommonResponse<Scene>>() {
                    override fun _onNext(t: CommonResponse<Scene>) {
                        if (t.status) view.refreshData(t.data) else ToastUtils.toast(t.message)
                    }
                })
        view.addSubscription(subscription)
    }

    fun fetchRelatedGoods(id: Int) {
        val subscription = ServiceGenerator.sceneService().relatedGoods(id)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object : RxSubscriber<CommonResponseList<Goods>>() {
                    override fun _onNext(t: CommonResponseList<Goods>) {
                        if (t.status) view.refreshRelatedGoods(t.data) else ToastUtils.toast(t.message)
                    }
                })
        view.addSubscription(subscription)
    }

    /**
     * Here, like goes to the scene service. A success carries no data and only triggers
     * likeSuccess.
     */
    fun like(id: Int) {
        val subscription = ServiceGenerator.sceneService().like(id)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object : RxSubscriber<CommonResponse<Any>>() {
                    override fun _onNext(t: CommonResponse<Any>) {
                        if (t.status) view.likeSuccess() else ToastUtils.toast(t.message)
                    }
                })
        view.addSubscription(subscription)
    }

    //场景中的商品全部加入购物车，再刷新购物车数量
    fun addAllToCart(id: Int) {
        // Only the scene id is sent; which goods get added is left to the server.
        val subscription = ServiceGenerator.sceneService().addRelated2cart(id)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object : RxSubscriber<CommonResponse<Any>>(view._getContext(), view._getString(R.string.please_wait)) {
                    override fun _onNext(t: CommonResponse<Any>) {
                        if (t.status) {
                            view.addAll2CartSuccess()
                            // DataManager.carts() runs after the view callback, so the cart count
                            // is refreshed only after success is shown. A failed add skips the
                            // refresh.
                            DataManager.carts()
                        } else ToastUtils.toast(t.message)
                    }
                })
        view.addSubscription(subscription)
    }

    //取商品的颜色等，打开加入购物车的对话框
    fun openGoods(goodsId: Int) {
        // This fetches through the goods service's detail call. Nothing is added to the cart here;
        // the fetched Goods only goes to showCartDialog.
        val subscription = ServiceGenerator.goodsService().getGoodsDetail(goodsId)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object : RxSubscriber<CommonResponse<Goods>>(view._getContext(), view._getString(R.string.please_wait)) {
                    override fun _onNext(t: CommonResponse<Goods>) {
                        if (t.status) view.showCartDialog(t.data) else ToastUtils.toast(t.message)
                    }
                })
        view.addSubscription(subscription)
    }

    fun addComment(sceneId: Int, content: String) {
        // content is forwarded unchanged. The reply type is CommonResponse<Void>, so only status
        // and message are used.
        val subscription = ServiceGenerator.sceneService().addComment(sceneId, content)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object : RxSubscriber<CommonResponse<Void>>(view._getContext(), view._getString(R.string.please_wait)) {
                    override fun _onNext(t: CommonResponse<Void>) {
                        if (t.status) view.addCommentSuccess() else ToastUtils.toast(t.message)
                    }
                })
        view.addSubscription(subscription)
    }
}
