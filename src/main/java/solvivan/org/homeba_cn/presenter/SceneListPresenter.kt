/*
 * Pages through the scene service's sceneList for a refreshable list view. The cursor and page
 * count persist between calls, and a refresh starts over at page 1. A load-more stops once the
 * cursor passes the last page the server reported. Results and failures are routed by isRefresh to
 * the refresh or the load-more callbacks.
 */
package solvivan.org.homeba_cn.presenter

import solvivan.org.homeba_cn.data.domain.CommonResponseList
import solvivan.org.homeba_cn.data.domain.Scene
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.view.interfaces.SceneListView
import io.reactivex.Flowable

class SceneListPresenter(view: SceneListView) : BasePresenter<SceneListView>(view) {

    private var mPageSize: Int = 0
    private var mPage: Int = 1

    fun fetchListData(isRefresh: Boolean = true) {
        var subscription: RxSubscriber<List<Scene>>? = null
        if (isRefresh) {
            mPage = 1
        } else {
            mPage++;
            if (mPage > mPageSize) {
                view.loadMoreData(null)
                return
            }
        }

        val observable: Flowable<CommonResponseList<Scene>> = ServiceGenerator.sceneService().sceneList(mPage);
        subscription = observable.compose(RxSchedulers.applySchedulers<CommonResponseList<Scene>>())
                .map({ listCommonResponse ->
                    mPageSize = listCommonResponse!!.pageSize
                    listCommonResponse.data!!
                })
                ?.subscribeWith(object : RxSubscriber<List<Scene>>() {
                    override fun _onNext(sceneList: List<Scene>) {
                        if (isRefresh) {
                            view.refreshData(sceneList)
                        } else {
                            view.loadMoreData(sceneList)
                        }
                    }

                    override fun _onError(msg: String): Boolean {
                        if (isRefresh) {
                            view.error()
                        } else {
                            view.loadMoreError()
                            // Undoes the increment so the next load-more asks for the same page
                            // again.
                            mPage--
                        }
                        return super._onError(msg)
                    }
                })

        view.addSubscription(subscription)
    }
}
