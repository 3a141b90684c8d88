/*
 * Loads the goods categories and passes them to a GoodsCategoryView on refresh. It keeps page and
 * pageSize the way the other list presenters do, but getCategories takes no page argument. Because
 * of that, the counter only decides whether a load-more call sends a request. The subscriber
 * ignores any result or error that comes from a load-more call.
 */
package solvivan.org.homeba_cn.presenter

import solvivan.org.homeba_cn.data.domain.Category
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.view.interfaces.GoodsCategoryView

class GoodsCategoryPresenter(view: GoodsCategoryView) : BasePresenter<GoodsCategoryView>(view) {

    private var pageSize = 0
    private var page = 1

    fun fetchListData(isRefresh: Boolean = true) {
        if (isRefresh) {
            page = 1
        } else {
            // Past the server's page count the call returns without telling the view, unlike the
            // album presenter, which sends null.
            page++
            if (page > pageSize) {
                return
            }
        }
        // Each call requests the same full category list, because the page number is not passed to
        // the service.
        val s =
                ServiceGenerator.goodsService()
                        .getCategories()
                        .compose(RxSchedulers.applySchedulers())
                        .map {
                            // Stores the page count before unwrapping; a null data throws here and
                            // reaches the subscriber as an error.
                            pageSize = it.pageSize
                            it.data!!
                        }
                        ?.subscribeWith(
                                object :
                                        RxSubscriber<List<Category>>() {
                                    override fun _onNext(t: List<Category>) {

                                        // Results from a load-more call are discarded; only a
                                        // refresh updates the view.
                                        if (isRefresh) {
                                            view.refreshListData(t)
                                        }
                                    }

                                    override fun _onError(msg: String): Boolean {
                                        if (isRefresh) {
                                            view.error()
                                        }
                                        return super._onError(msg)
                                    }
                                }
                        )

        view.addSubscription(s)

    }

}
