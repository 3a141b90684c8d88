/*
 * Drives the address list screen. Each method builds a request on the user service, runs it
 * through RxSchedulers.applySchedulers and hands the subscription to the view through
 * addSubscription. Replies are checked by status: true calls AddressView with the data or with the
 * positions the caller passed in, and false shows the server message as a toast. Deletion takes
 * two steps: deleteAddress only builds a confirm dialog, and the delete request is sent from that
 * dialog's positive-button handler.
 */
package solvivan.org.homeba_cn.presenter

import android.support.v7.app.AlertDialog
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Address
import solvivan.org.homeba_cn.data.domain.CommonResponse
import solvivan.org.homeba_cn.data.domain.CommonResponseList
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.interfaces.AddressView

/**
 * 地址管理：列表、设为默认、确认后删除
 */
class AddressPresenter(view: AddressView) : BasePresenter<AddressView>(view) {

    /**
     * Fetches all addresses and hands t.data to refreshData unchanged. Its subscriber gets no
     * context and overrides shouldShowDialog to return false, unlike the two calls below, which
     * pass the view's context.
     */
    fun loadData() {
        val subscription = ServiceGenerator.userService()
                .addressList()
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object : RxSubscriber<CommonResponseList<Address>>() {
                    override fun _onNext(t: CommonResponseList<Address>) {
                        if (t.status) {
                            view.refreshData(t.data)
                        } else {
                            ToastUtils.toast(t.message)
                        }
                    }

                    override fun shouldShowDialog(): Boolean {
                        return false
                    }
                })
        view.addSubscription(subscription)
    }

    //设为默认地址，lastPos 为原来的默认地址
    fun updateAddress(lastPos: Int, currPos: Int, address: Address) {
        // Sends the address id with a fixed 1 as the second argument. lastPos and currPos are
        // never sent; they are only passed back to updateAddressSuccess so the view can adjust
        // both rows.
        val subscription = ServiceGenerator.userService()
                .updateAddress(address.id, 1)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object : RxSubscriber<CommonResponse<Any>>(view._getContext()) {
                    override fun _onNext(t: CommonResponse<Any>) {
                        if (t.status) {
                            view.updateAddressSuccess(lastPos, currPos, address)
                        } else {
                            ToastUtils.toast(t.message)
                        }
                    }
                })
        view.addSubscription(subscription)
    }

    //确认后删除
    fun deleteAddress(id: Int, pos: Int) {
        // Nothing reaches the server until OK is pressed. Cancel has a null listener, so it only
        // dismisses the dialog. The builder goes to showDeleteDialog, which decides how to show
        // it.
        val builder = AlertDialog.Builder(view._getContext())
                .setMessage(R.string.confirm_delete_address)
                .setPositiveButton(R.string.label_ok) { _, _ ->
                    val subscription = ServiceGenerator.userService()
                            .deleteAddress(id)
                            .compose(RxSchedulers.applySchedulers())
                            .subscribeWith(object : RxSubscriber<CommonResponse<Any>>(view._getContext()) {
                                override fun _onNext(t: CommonResponse<Any>) {
                                    if (t.status) {
                                        view.deleteAddressSuccess(id, pos)
                                    } else {
                                        ToastUtils.toast(t.message)
                                    }
                                }
                            })
                    view.addSubscription(subscription)
                }
                .setNegativeButton(R.string.label_cancel, null)
        view.showDeleteDialog(builder)
    }
}
