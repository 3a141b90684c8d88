/*
 * Loads the list of homes the user has shared. fetchListData sends the user-service request
 * through the shared schedulers. A successful response's data goes to the view; otherwise the
 * server message is toasted. Errors are reported to the view through error() before the base
 * handling runs.
 */
package solvivan.org.homeba_cn.presenter

import solvivan.org.homeba_cn.data.domain.CommonResponseList
import solvivan.org.homeba_cn.data.domain.ShareHome
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.interfaces.UserShareHomeListView

/**
 * 用户分享的家模块的逻辑处理层
 * @see [UserShareHomeListView]
 */

class UserShareHomePresenter(view: UserShareHomeListView) : BasePresenter<UserShareHomeListView>(view) {

    fun fetchListData() {


        class FetchListSubscriber : RxSubscriber<CommonResponseList<ShareHome>>() {

            override fun _onNext(t: CommonResponseList<ShareHome>) {
                if (t.status) {
                    // The !! means a successful response whose data is null throws here instead of
                    // refreshing the list.
                    val data = t.data!!
                    view.refreshListData(data)
                }
                else
                    ToastUtils.toast(t.message)
            }

            /**
             * view.error() runs first, then the base handler's result is returned unchanged.
             */
            override fun _onError(msg: String): Boolean {
                view.error()
                return super._onError(msg)
            }
        }

        ServiceGenerator.userService().shareHomes().compose(RxSchedulers.applySchedulers())?.subscribeWith(FetchListSubscriber())
            .apply {
                view.addSubscription(this)
            }
    }

}
