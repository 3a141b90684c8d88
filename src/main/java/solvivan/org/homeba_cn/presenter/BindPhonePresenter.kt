/*
 * Drives the phone flows: sending a verification code, changing the account's phone, and binding a
 * phone with a unionId to log in. Each method calls a user-service endpoint, applies the shared
 * schedulers and subscribes with a no-argument RxSubscriber. Unlike the address requests, it
 * passes no context and does not override the dialog flag. A true status triggers the view
 * callback, a false one toasts the server message, and errors go to the base handler. Every
 * subscription is handed to view.addSubscription.
 */
package solvivan.org.homeba_cn.presenter

import solvivan.org.homeba_cn.data.domain.CommonResponse
import solvivan.org.homeba_cn.data.domain.Token
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.interfaces.BindPhoneView

class BindPhonePresenter(view: BindPhoneView) : BasePresenter<BindPhoneView>(view) {
    /**
     * The phone and code go to the service as given. The response body is typed Any and unused, so
     * success only calls updatePhoneSuccess.
     */
    fun updatePhone(phone: String, code: String) {
        val observable = ServiceGenerator.userService()
                .updatePhone(phone, code)
                .compose(RxSchedulers.applySchedulers())
        val subscription = observable?.subscribeWith(
                object : RxSubscriber<CommonResponse<Any>>() {
                    override fun _onNext(response: CommonResponse<Any>) {
                        if (response.status) {
                            view.updatePhoneSuccess()
                        } else {
                            ToastUtils.toast(response.message)
                        }
                    }

                    // Delegates to RxSubscriber's default error handling.
                    override fun _onError(msg: String): Boolean {
                        return super._onError(msg)
                    }
                }
        )
        view.addSubscription(subscription)
    }

    /**
     * On success the Token in response.data goes to view.loginSuccess, so a successful bind ends
     * in a login.
     */
    fun bindPhone(phone: String, code: String, unionId: String) {
        val observable = ServiceGenerator.userService()
                .bindPhone(phone, code, unionId)
                .compose(RxSchedulers.applySchedulers())
        val subcription = observable?.subscribeWith(object : RxSubscriber<CommonResponse<Token>>() {
            override fun _onNext(response: CommonResponse<Token>) {
                if (response.status) {
                    view.loginSuccess(response.data)
                } else {
                    ToastUtils.toast(response.message)
                }
            }

            override fun _onError(msg: String): Boolean {
                return super._onError(msg)
            }
        })
        view.addSubscription(subcription)
    }

    /**
     * Asks the service to send a code to phone. The view learns only that sending succeeded and
     * gets no code value back.
     */
    fun getCode(phone: String) {
        val observable = ServiceGenerator.userService()
                .sendCode(phone)
                .compose(RxSchedulers.applySchedulers())
        val subcription = observable?.subscribeWith(object : RxSubscriber<CommonResponse<Any>>() {
            override fun _onNext(response: CommonResponse<Any>) {
                if (response.status) {
                    view.getCodeSuccess()
                } else {
                    ToastUtils.toast(response.message)
                }
            }

            override fun _onError(msg: String): Boolean {
                return super._onError(msg)
            }
        })
        view.addSubscription(subcription)
    }
}
