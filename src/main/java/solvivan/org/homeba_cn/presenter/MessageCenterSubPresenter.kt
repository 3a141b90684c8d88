/*
 * Pages through the messages of one type. mPage and mPageSize persist across calls. A refresh
 * resets to page 1, while a load-more advances the page and stops locally once the page passes the
 * limit the last response reported. Results go to refreshListData or loadMoreSuccess and failures
 * go to error or loadMoreFail, depending on isRefresh.
 */
package solvivan.org.homeba_cn.presenter

import solvivan.org.homeba_cn.data.domain.CommonResponseList
import solvivan.org.homeba_cn.data.domain.Message
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.view.interfaces.MessageCenterSubView

class MessageCenterSubPresenter(view: MessageCenterSubView) : BasePresenter<MessageCenterSubView>(view) {
    /**
     * Stays 0 until the first response arrives. A load-more before any refresh therefore moves
     * mPage to 2, finds it above 0 and returns without a request.
     */
    private var mPageSize: Int = 0

    private var mPage = 1

    fun fetchListData(type: String, isRefresh: Boolean = true) {
        if (isRefresh) {
            mPage = 1
        } else {
            mPage++
            if (mPage > mPageSize) {
                view.loadMoreSuccess(null)
                return
            }
        }

        val subscription = ServiceGenerator.messageService()
                ?.messages(mPage, type)
                ?.compose(RxSchedulers.applySchedulers<CommonResponseList<Message>>())
                ?.map { t ->
                    // keep the page limit reported by the server for later load-more calls
                    mPageSize = t.pageSize
                    // Throws if data is null, which ends the stream as an error. The status is not
                    // checked here.
                    t.data!!
                }
                ?.subscribeWith(object : RxSubscriber<List<Message>>() {
                    override fun _onNext(t: List<Message>) {
                        if (isRefresh) {
                            view.refreshListData(t)
                        } else {
                            view.loadMoreSuccess(t)
                        }
                    }

                    override fun _onError(msg: String): Boolean {
                        if (isRefresh) {
                            view.error()
                        } else {
                            view.loadMoreFail()
                            // Undoes the increment so that the next load-more asks for the same
                            // page again.
                            mPage--
                        }
                        return super._onError(msg)
                    }
                })
        view.addSubscription(subscription)
    }
}
