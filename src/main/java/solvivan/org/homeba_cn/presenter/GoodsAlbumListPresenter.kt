/*
 * Loads the goods of one album page by page and passes them to a GoodsAlbumListView. A refresh
 * resets to page 1 and replaces the list. A load-more moves to the next page, or sends null when
 * the server's page count is passed. The page count is taken from each response as it is mapped,
 * before the subscriber sees the list. A failed load-more steps the page back, so the next attempt
 * asks for the same page again.
 */
package solvivan.org.homeba_cn.presenter

import solvivan.org.homeba_cn.data.domain.Goods
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.view.interfaces.GoodsAlbumListView
import io.reactivex.disposables.Disposable

class GoodsAlbumListPresenter(view: GoodsAlbumListView) : BasePresenter<GoodsAlbumListView>(view) {

    /**
     * Page count from the last response; it is 0 before the first one, so a load-more sent before
     * any refresh stops at the page check.
     */
    private var pageSize = 0
    private var page = 1

    fun fetchListData(id: Int, isRefresh: Boolean = true) {
        if (isRefresh) {
            page = 1
        } else {
            page++
            if (page > pageSize) {
                view.loadMoreList(null)
                return
            }
        }
        // Stays null if goodsService() returns null, and in that case null is passed to
        // addSubscription.
        var subscription: Disposable? = null
        ServiceGenerator.goodsService()?.let {
            subscription =
                    it.getAlbumGoods(id, page)
                            ?.compose(RxSchedulers.applySchedulers())
                            ?.map {
                                // A null data throws inside map, and Rx delivers that as an error
                                // to the subscriber instead of a list.
                                pageSize = it.pageSize
                                it.data!!
                            }
                            ?.subscribeWith(
                                    object :
                                            RxSubscriber<List<Goods>>() {
                                        override fun _onNext(t: List<Goods>) {
                                            if (isRefresh) {
                                                view.refreshList(t)
                                            } else {
                                                view.loadMoreList(t)
                                            }
                                        }

                                        override fun _onError(msg: String): Boolean {
                                            if (isRefresh) {
                                                view.error()
                                            } else {
                                                view.loadMoreFail()
                                                // Undoes the page++ from the load-more, so with page
                                                // 2 failing, the retry requests page 2 again.
                                                page--
                                            }
                                            return super._onError(msg)
                                        }
                                    }
                            )
        }

        view.addSubscription(subscription)

    }

}
