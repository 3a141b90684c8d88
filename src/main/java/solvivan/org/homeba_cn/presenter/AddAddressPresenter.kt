/*
 * Sends a new or edited delivery address to the user service and reports the result to the view.
 * Each method builds the request from ServiceGenerator.userService() and applies
 * RxSchedulers.applySchedulers(). It then subscribes with an RxSubscriber built from the view's
 * context and hands that subscription to view.addSubscription. A true status calls the matching
 * view callback, while a false one shows the server's message as a toast. Both requests return
 * true from shouldShowDialog.
 */
package solvivan.org.homeba_cn.presenter

import solvivan.org.homeba_cn.data.domain.Address
import solvivan.org.homeba_cn.data.domain.CommonResponse
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.interfaces.AddAddressView

class AddAddressPresenter(view: AddAddressView) : BasePresenter<AddAddressView>(view) {
    /**
     * All fields are forwarded to the service unchanged, including isDefault, which stays an Int
     * here. On success the view receives the Address held in response.data.
     */
    fun saveAddress(name: String, province: String, city: String, area: String,
                    address: String, postcode: String, phone: String, street: String, isDefault: Int) {
        val observable = ServiceGenerator.userService()
                .saveAddress(name, province, city, area, address, postcode, phone, street, isDefault)
                .compose(RxSchedulers.applySchedulers())
        // In RxJava 2, subscribeWith returns the subscriber it was given. That subscriber is the
        // handle passed on below, and because of the safe call it is null when observable is null.
        val subscription = observable
                ?.subscribeWith(object : RxSubscriber<CommonResponse<Address>>(view._getContext(), "") {
                    override fun _onNext(response: CommonResponse<Address>) {
                        // A false status means the server answered but refused the request. The
                        // view callback is skipped and only the message is shown.
                        if (response.status) {
                            view.saveAddressSuccess(response.data)
                        } else {
                            ToastUtils.toast(response.message)
                        }
                    }

                    // Delegates to the base handler, so the returned Boolean is whatever
                    // RxSubscriber decides.
                    override fun _onError(msg: String): Boolean {
                        return super._onError(msg)
                    }

                    // Returning true asks RxSubscriber to show its dialog while the request runs.
                    // The phone presenters do not override this.
                    override fun shouldShowDialog(): Boolean {
                        return true
                    }
                })
        // The view receives the subscription even when the safe call above left it null.
        view.addSubscription(subscription)
    }

    /**
     * Same flow as saveAddress, with id selecting the existing address to change. The response
     * body is typed Any and never read, so success only notifies the view.
     */
    fun updateAddress(id: Int, name: String, province: String, city: String, area: String,
                      address: String, postcode: String, phone: String, street: String, isDefault: Int) {
        val observable = ServiceGenerator.userService()
                .updateAddress(id, name, province, city, area, address, postcode, phone, street, isDefault)
                .compose(RxSchedulers.applySchedulers())
        val subscription = observable
                ?.subscribeWith(object : RxSubscriber<CommonResponse<Any>>(view._getContext(), "") {
                    override fun _onNext(response: CommonResponse<Any>) {
                        if (response.status) {
                            view.updateAddressSuccess()
                        } else {
                            ToastUtils.toast(response.message)
                        }
                    }

                    override fun _onError(msg: String): Boolean {
                        return super._onError(msg)
                    }

                    override fun shouldShowDialog(): Boolean {
                        return true
                    }
                })
        view.addSubscription(subscription)
    }
}
