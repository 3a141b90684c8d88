/*
 * Presents the discovery feed and its banner by fetching them from the discovery service and
 * passing the results to a DiscoveryView. fetchList keeps paging state across calls: a refresh
 * resets to page 1, and each later call requests the next page until the server's page count is
 * passed. Each loaded page is rewritten so a synthetic "date_title" entry goes before each run of
 * items that share a released_at. The rewriting remembers the last item across calls, so a date
 * that continues from the previous page gets no second header. Every request's Disposable is
 * handed to the view through addSubscription.
 */
package solvivan.org.homeba_cn.presenter

import android.text.TextUtils
import solvivan.org.homeba_cn.data.domain.CommonResponseList
import solvivan.org.homeba_cn.data.domain.Discovery
import solvivan.org.homeba_cn.data.domain.DiscoveryBanner
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.view.interfaces.DiscoveryView

class DiscoveryPresenter(view: DiscoveryView) : BasePresenter<DiscoveryView>(view) {

    /**
     * Page last requested; it stays 0 until the first refresh, so a load-more before any refresh
     * goes to page 1.
     */
    private var page = 0
    /**
     * Total page count from the last response; until one arrives it is 0, so the page > pageSize
     * check ends any load-more early.
     */
    private var pageSize = 0
    /**
     * Last real item placed in the list, carried across pages so date headers are not repeated at
     * page boundaries; cleared on refresh.
     */
    private var lastItem: Discovery? = null

    fun fetchList(isRefresh: Boolean = false) {
        if (isRefresh) {
            page = 1
            lastItem = null
        } else {
            // Example: with pageSize 3 and page 3, the next call makes page 4, which is over 3, so
            // the view gets null and no request is sent.
            page++
            if (page > pageSize) {
                view.appendDiscoveryList(null)
                return
            }
        }

        val subscription =
                ServiceGenerator.discoveryService()
                        .discovery(page)
                        .map {
                            // Wraps each raw entry in a Discovery; a null data array gives an
                            // empty list.
                            val list = ArrayList<Discovery>()
                            it.data?.forEach { list.add(Discovery(it)) }
                            val listWithDateTitles = ArrayList<Discovery>()

                            if (list.size > 0) {
                                list.forEach {
                                    // 处理日期标题
                                    if (!TextUtils.equals(it.released_at, lastItem?.released_at)) {
                                        // Example: dates A, A, B with lastItem null give header A,
                                        // item, item, header B, item. TextUtils.equals treats two
                                        // nulls as equal, so an item with no date after a null
                                        // lastItem gets no header.
                                        val discovery = Discovery()
                                        discovery.type = "date_title"
                                        discovery.released_at = it.released_at
                                        discovery.week = it.week
                                        listWithDateTitles.add(discovery)
                                    }
                                    // 原始data数据
                                    listWithDateTitles.add(it)
                                    lastItem = it
                                }
                            }
                            // Rebuilds the response around the list with headers, copying status
                            // and pageSize from the server response.
                            CommonResponseList<Discovery>().apply {
                                this.data = listWithDateTitles
                                this.status = it.status
                                this.pageSize = it.pageSize
                            }
                        }
                        .compose(RxSchedulers.applySchedulers())
                        .subscribeWith(object :
                                RxSubscriber<CommonResponseList<Discovery>>() {
                            override fun _onNext(t: CommonResponseList<Discovery>) {
                                // Stored before the status check, so even a failed response
                                // updates the limit the next load-more is checked against.
                                pageSize = t.pageSize
                                if (isRefresh) {
                                    if (t.status) {
                                        // data was set to the header list in map, so it is not
                                        // null here.
                                        view.showDiscoveryList(t.data!!)
                                    } else {
                                        view.error()
                                    }
                                } else {
                                    if (t.status) {
                                        view.appendDiscoveryList(t.data)
                                    } else {
                                        view.onFail()
                                    }
                                }
                            }

                            // A network error reports error() whether the call was a refresh or a
                            // load-more.
                            override fun _onError(msg: String): Boolean {
                                view.error()
                                return super._onError(msg)
                            }
                        })
        view.addSubscription(subscription)

    }

    fun fetchBanner() {
        val subscription =
                ServiceGenerator.discoveryService()
                        .banner()
                        .compose(RxSchedulers.applySchedulers())
                        .subscribeWith(
                                object :
                                        RxSubscriber<DiscoveryBanner>() {
                                    override fun _onNext(t: DiscoveryBanner) {
                                        // The banner is shown only when the response carries data;
                                        // otherwise the view is not told anything.
                                        if (t.data != null) {
                                            view.showBanner(t.data!!)
                                        }
                                    }
                                }
                        )
        view.addSubscription(subscription)
    }

}
