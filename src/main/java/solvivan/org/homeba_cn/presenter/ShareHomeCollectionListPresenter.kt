/*
 * Pages through the share-home service's likes list for a refreshable list view. fetchListData
 * advances a page cursor kept in the presenter and compares it with the page count taken from the
 * latest response. Once the last page is passed, the view receives loadMoreData(null) instead of a
 * request. A refresh resets the cursor to page 1, and each result or failure goes to the refresh
 * or load-more side of the view according to isRefresh.
 */
package solvivan.org.homeba_cn.presenter

import solvivan.org.homeba_cn.data.domain.CommonResponseList
import solvivan.org.homeba_cn.data.domain.ShareHome
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.view.interfaces.ShareHomeCollectionListView
import io.reactivex.Flowable

class ShareHomeCollectionListPresenter(view: ShareHomeCollectionListView) : BasePresenter<ShareHomeCollectionListView>(view) {

    private var mPageSize: Int = 0
    private var mPage: Int = 1

    fun fetchListData(isRefresh: Boolean = true) {
        var subscription: RxSubscriber<List<ShareHome>>? = null
        if (isRefresh) {
            mPage = 1
        } else {
            mPage++;
            if (mPage > mPageSize) {
                view.loadMoreData(null)
                return
            }
        }

        val observable: Flowable<CommonResponseList<ShareHome>> = ServiceGenerator.shareHomeService().likes(mPage);
        subscription = observable.compose(RxSchedulers.applySchedulers<CommonResponseList<ShareHome>>())
                .map({ listCommonResponse ->
                    mPageSize = listCommonResponse!!.pageSize
                    listCommonResponse.data!!
                })
                ?.subscribeWith(object : RxSubscriber<List<ShareHome>>() {
                    override fun _onNext(shareHomeList: List<ShareHome>) {
                        if (isRefresh) {
                            view.refreshData(shareHomeList)
                        } else {
                            view.loadMoreData(shareHomeList)
                        }
                    }

                    override fun _onError(msg: String): Boolean {
                        if (isRefresh) {
                            view.error()
                        } else {
                            view.loadMoreFailed()
                            // A failed load-more steps back, for example from 3 to 2, so the next
                            // attempt requests page 3 again.
                            mPage--
                        }
                        return super._onError(msg)
                    }
                })

        view.addSubscription(subscription)
    }
}
