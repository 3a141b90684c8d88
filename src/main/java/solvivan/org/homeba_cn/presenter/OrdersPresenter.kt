/*
 * Loads orders page by page for an OrdersView, replacing the list on refresh and appending to it
 * on load-more. The page counter and the pageSize read from each response persist across calls.
 * fetchData advances page before requesting, each response updates the limit, and a failed
 * load-more steps page back.
 */
package solvivan.org.homeba_cn.presenter

import solvivan.org.homeba_cn.data.domain.Order
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.view.interfaces.OrdersView

class OrdersPresenter(view: OrdersView) : BasePresenter<OrdersView>(view) {
    private var page = 1
    private var pageSize: Int = 0


    fun fetchData(isRefresh: Boolean = true) {
        when {
            isRefresh -> page = 1
            // Compares before incrementing. With page 2 and pageSize 3, page becomes 3 and page 3
            // is fetched. With page 3 and pageSize 3, null is appended and no request is sent.
            // pageSize stays 0 until a response arrives.
            page++ >= pageSize -> {
                view.appendOrders(null)
                return
            }
        }

        ServiceGenerator.orderService()
                ?.getOrders(page)
                ?.compose(RxSchedulers.applySchedulers())
                ?.map { t ->
                    pageSize = t.pageSize
                    t.data!!
                }
                ?.subscribeWith(object : RxSubscriber<List<Order>>() {
                    override fun _onNext(t: List<Order>) {
                        if (isRefresh) {
                            view.setOrders(t)
                        } else {
                            view.appendOrders(t)
                        }
                    }

                    override fun _onError(msg: String): Boolean {
                        // Steps back so that retrying load-more requests the same page again.
                        if (!isRefresh) page--
                        when {
                            isRefresh -> view.onRefreshFailed()
                            else -> view.onLoadMoreFailed()
                        }
                        return super._onError(msg)
                    }
                })
                .let { view.addSubscription(it) }
    }
}
