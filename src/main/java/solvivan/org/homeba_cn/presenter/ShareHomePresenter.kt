/*
 * Loads a paged list of shared homes and a banner of pictures for a list view. fetchListData keeps
 * the current page in mPage and the page count from the latest response in mPageSize; a refresh
 * restarts at page 1, and a load-more steps forward and stops once past mPageSize. Results and
 * failures go to separate view callbacks for refresh and load-more, and every subscription is
 * passed to view.addSubscription.
 */
package solvivan.org.homeba_cn.presenter

import solvivan.org.homeba_cn.data.domain.CommonResponseList
import solvivan.org.homeba_cn.data.domain.Picture
import solvivan.org.homeba_cn.data.domain.ShareHome
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.view.interfaces.ShareHomeListView

class ShareHomePresenter(view: ShareHomeListView) : BasePresenter<ShareHomeListView>(view) {
    /**
     * This is zero until the first list response arrives, so a load-more before any refresh gets
     * page 2 > 0 and is told there is no more data.
     */
    private var mPageSize: Int = 0
    private var mPage: Int = 1

    fun fetchListData(isRefresh: Boolean = true) {
        if (isRefresh) {
            mPage = 1
        } else {
            // The page is advanced before the request, so the call asks for the next page;
            // _onError rolls it back if the request fails.
            ++mPage
            // No pages left: tell the view there is nothing more to load
            if (mPage > mPageSize) {
                view.loadMoreList(null)
                return
            }
        }

        val subscription = ServiceGenerator.shareHomeService().shareHomeList(mPage)
                .compose(RxSchedulers.applySchedulers())
                .map {
                    // The page count is stored here, before the list is emitted. data!! throws
                    // when the response has no data, and an exception inside map is delivered as
                    // an Rx error.
                    mPageSize = it.pageSize
                    return@map it.data!!
                }
                ?.subscribeWith(object : RxSubscriber<List<ShareHome>>() {
                    override fun _onNext(t: List<ShareHome>) {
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
                            view.loadMoreError()
                            // This undoes the earlier increment so the next load-more retries the
                            // same page. For example, if page 3 fails, mPage goes back to 2 and
                            // the next call asks for 3 again.
                            mPage--
                        }
                        return super._onError(msg)
                    }
                })
        view.addSubscription(subscription)
    }

    fun fetchBanner() {
        val subscription = ServiceGenerator.shareHomeService().banner()
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object : RxSubscriber<CommonResponseList<Picture>>() {
                    override fun _onNext(t: CommonResponseList<Picture>) {
                        // A null data list is ignored, so showBanner is not called and the banner
                        // stays as it was.
                        if (t.data != null) {
                            view.showBanner(t.data!!)
                        }
                    }

                })
        view.addSubscription(subscription)
    }
}
