/*
 * Loads the user's cart page by page and lets the view update an entry's count or color, delete an
 * entry or open an entry's goods detail. Each method builds one request from ServiceGenerator,
 * applies the shared RxSchedulers transformer and subscribes with an RxSubscriber that reports
 * results to the CartView. Each subscription is passed to view.addSubscription. The only state
 * kept between calls is the page counter pair used by loadCarts. A response with a false status is
 * never passed to the view; its message is shown as a toast.
 */
package solvivan.org.homeba_cn.presenter

import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Cart
import solvivan.org.homeba_cn.data.domain.CommonResponse
import solvivan.org.homeba_cn.data.domain.CommonResponseList
import solvivan.org.homeba_cn.data.domain.Goods
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.interfaces.CartView
import io.reactivex.functions.Function

class CartPresenter(view: CartView) : BasePresenter<CartView>(view) {
    /**
     * Page count reported by the last cart response. It stays 0 until the first response arrives,
     * so a load-more before any refresh fails the check (page 2 > 0) and returns null to the view.
     */
    private var mPageSize = 0
    /**
     * Page last requested. A refresh resets it to 1, and each load-more increments it before
     * sending the request.
     */
    private var mPage = 1

    /**
     * Worked example: the server reports pageSize 3. A refresh loads page 1, and two load-mores
     * fetch pages 2 and 3. The third load-more moves mPage to 4, which exceeds 3, so the view gets
     * loadMoreData(null) and no request is sent.
     */
    fun loadCarts(isRefresh: Boolean = true) {
        when {
            isRefresh -> mPage = 1
            else -> {
                mPage++
                // no further page to load
                if (mPage > mPageSize) {
                    view.loadMoreData(null)
                    return
                }
            }
        }

        var subscriber = ServiceGenerator.cartService().carts(mPage)
                .compose(RxSchedulers.applySchedulers())
                .map(object :Function<CommonResponseList<Cart>,CommonResponseList<Cart>>{
                    override fun apply(t: CommonResponseList<Cart>): CommonResponseList<Cart> {
                        // This is recorded in map before the subscriber sees the item, even when
                        // status is false, so the next load-more check uses the newest page count.
                        mPageSize = t.pageSize
                        return t
                    }
                })
                .subscribeWith(object:RxSubscriber<CommonResponseList<Cart>>(view._getContext(), view._getString(R.string.please_wait)){
                    override fun _onNext(t: CommonResponseList<Cart>) {
                        when{
                            t.status -> when {
                                isRefresh -> view.refreshData(t.data)
                                else -> view.loadMoreData(t.data)
                            }
                            else -> ToastUtils.toast(t.message)
                        }
                    }

                    override fun _onError(msg: String): Boolean {
                        // Undoes the increment made by the load-more branch, so a retry asks for
                        // the same page instead of skipping one.
                        if (!isRefresh) mPage--
                        when{
                            isRefresh -> view.error()
                            else -> view.loadMoreFail()
                        }
                        return super._onError(msg)
                    }
                })
        view.addSubscription(subscriber)
    }

    /**
     * Sends the cart's id, count and color_id, so the new count or color must already be set on
     * cart. On success the same cart object and its list position are handed back to the view.
     */
    fun update(cart: Cart, pos:Int) {
        val subscriber = ServiceGenerator.cartService().update(cart.id, cart.count, cart.color_id)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object:RxSubscriber<CommonResponse<Any>>(view._getContext(), view._getString(R.string.please_wait)){
                    override fun _onNext(t: CommonResponse<Any>) {
                        when{
                            t.status -> view.updateSuccess(cart,pos)
                            else -> ToastUtils.toast(t.message)
                        }
                    }

                    // Forces the base subscriber's shouldShowDialog check to true for this
                    // request.
                    override fun shouldShowDialog(): Boolean {
                        return true
                    }
                })
        view.addSubscription(subscriber)
    }

    fun delete(id:Int, pos: Int) {
        val subscriber = ServiceGenerator.cartService().delete(id)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object:RxSubscriber<CommonResponse<Any>>(view._getContext(), view._getString(R.string.please_wait)){
                    override fun _onNext(t: CommonResponse<Any>) {
                        when{
                            t.status -> view.deleteSuccess(pos)
                            else -> ToastUtils.toast(t.message)
                        }
                    }

                    override fun _onError(msg: String): Boolean {
                        // Any failed delete reports view.error(), the same callback a failed
                        // refresh uses.
                        view.error()
                        return super._onError(msg)
                    }
                })
        view.addSubscription(subscriber)
    }

    /**
     * Looks up goods by the cart's goods_id. It then passes the cart, the fetched goods and the
     * list position together, so the view can link the detail to its row.
     */
    fun goodDetail(cart:Cart, pos:Int) {
        val subscriber = ServiceGenerator.goodsService().getGoodsDetail(cart.goods_id)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object:RxSubscriber<CommonResponse<Goods>>(view._getContext(), view._getString(R.string.please_wait)){
                    override fun _onNext(t: CommonResponse<Goods>) {
                        when{
                            t.status->view.showGoodDetail(cart,t.data,pos)
                            else ->ToastUtils.toast(t.message)
                        }
                    }

                    override fun shouldShowDialog(): Boolean {
                        return true
                    }
                })
        view.addSubscription(subscriber)
    }
}
