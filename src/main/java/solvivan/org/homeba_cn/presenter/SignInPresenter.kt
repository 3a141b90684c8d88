/*
 * Runs phone-code login, verification-code requests and third-party login against the user
 * service, and reports each result to the SignInView. Each public method builds a request from
 * ServiceGenerator.userService(), applies RxSchedulers.applySchedulers(), subscribes an inner
 * subscriber and hands the subscription to the view through addSubscription. The subscribers are
 * inner classes so they can reach the presenter's view. Each one checks the response's status flag
 * and calls a success callback when it is true, or a fail callback with the server message
 * otherwise.
 */
package solvivan.org.homeba_cn.presenter

import android.content.Context
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.CommonResponse
import solvivan.org.homeba_cn.data.domain.Token
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.view.interfaces.SignInView

class SignInPresenter(view: SignInView) : BasePresenter<SignInView>(view) {

    fun loginByPhone(phone: String, code: String) {
        val request = ServiceGenerator.userService()
                .loginByPhone(phone, code)
                .compose(RxSchedulers.applySchedulers())
        val subscription = request?.subscribeWith(LoginByPhoneSubscriber())
        view.addSubscription(subscription)
    }

    fun getCode(phone: String) {
        val request = ServiceGenerator.userService()
                .sendCode(phone)
                .compose(RxSchedulers.applySchedulers())
        // Only this request gives its subscriber the view's context and the loading_message text,
        // both passed on to RxSubscriber's constructor.
        val subscription = request?.subscribeWith(GetCodeSubscriber(view._getContext(), view._getString(R.string.loading_message)))
        view.addSubscription(subscription)
    }

    fun loginFromThird(uid: String, token: String, type: Int) {
        val request = ServiceGenerator.userService()
                .loginByWX(token, uid)
                .compose(RxSchedulers.applySchedulers())
        val subscription = request?.subscribeWith(LoginFromThirdSubscriber())
        view.addSubscription(subscription)
    }

    private inner class GetCodeSubscriber(context: Context, s: String) : RxSubscriber<CommonResponse<Any>>(context, s) {
        override fun _onNext(t: CommonResponse<Any>) {
            if (t.status) {
                view.getCodeSuccess()
            } else {
                view.getCodeFail(t.message)
            }
        }

        /**
         * Returns RxSubscriber's own error handling unchanged.
         */
        override fun _onError(msg: String): Boolean {
            return super._onError(msg)
        }
    }

    private inner class LoginByPhoneSubscriber : RxSubscriber<CommonResponse<Token>>() {
        override fun _onNext(t: CommonResponse<Token>) {
            if (t.status) {
                // The !! means a successful response must carry a token, since null data throws
                // here.
                view.loginSuccess(t.data!!)
            } else {
                view.loginFail(t.message)
            }
        }

        override fun _onError(msg: String): Boolean {
            return super._onError(msg)
        }
    }

    private inner class LoginFromThirdSubscriber : RxSubscriber<CommonResponse<Token>>() {
        override fun _onNext(t: CommonResponse<Token>) {
            if (t.status) {
                // Same as phone login, so both login paths end in loginSuccess or loginFail.
                view.loginSuccess(t.data!!)
            } else {
                view.loginFail(t.message)
            }

        }

        override fun _onError(msg: String): Boolean {
            return super._onError(msg)
        }
    }
}
