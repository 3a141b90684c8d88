/*
 * Fetches contact details from the config service and hands them to the view; a false status shows
 * the server message as a toast instead. There is no paging or stored state, so each call makes a
 * separate request and registers its subscription with the view.
 */
package solvivan.org.homeba_cn.presenter

import solvivan.org.homeba_cn.data.domain.CommonResponse
import solvivan.org.homeba_cn.data.domain.Contact
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.interfaces.ContactUsView

class ContactUsPresenter(view: ContactUsView) : BasePresenter<ContactUsView>(view) {
    fun fetchContacts() {
        val subscriber = ServiceGenerator.configService().contactUs()
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object:RxSubscriber<CommonResponse<Contact>>(){
                    override fun _onNext(t: CommonResponse<Contact>) {
                        when{
                            t.status -> view.refreshData(t.data)
                            else -> ToastUtils.toast(t.message)
                        }
                    }

                    override fun _onError(msg: String): Boolean {
                        // Adds no handling of its own and returns RxSubscriber's default error
                        // result unchanged.
                        return super._onError(msg)
                    }
                })
        view.addSubscription(subscriber)
    }
}
