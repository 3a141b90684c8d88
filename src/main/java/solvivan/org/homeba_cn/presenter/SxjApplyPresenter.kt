/*
 * Handles the share-home application form and its status for the view. apply submits the form
 * fields, choosing between a first-time request and a resubmission by whether id is the default
 * -1. Both paths call applySuccess on a true status and otherwise toast the server message.
 * shareHomeStatus fetches the previous application and passes its data to the view only when the
 * status is true.
 */
package solvivan.org.homeba_cn.presenter

import solvivan.org.homeba_cn.data.domain.CommonResponse
import solvivan.org.homeba_cn.data.domain.ShareHome
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.interfaces.SxjApplyView

/**
 *
 * 申请家庭认领
 */
class SxjApplyPresenter(view: SxjApplyView) : BasePresenter<SxjApplyView>(view) {

    /**
     * 申请分享家
     * id 为 -1 时为第一次申请，否则按 id 再次申请
     */
    fun apply(province: Int,city: Int,region: Int,building: String,
              house_type: String,house_area: Float,into_date: String,description: String,
              name: String,age: String,trade: String,profile: String,
              id : Int = -1) {
        // -1 marks a first application; any other id, such as 12, resubmits that application
        // through the overload that takes the id first.
        if(id == -1){
            ServiceGenerator.userService().applyForShareHome(province, city, region, building, house_type, house_area, into_date, description, name, age, trade, profile)
                    .compose(RxSchedulers.applySchedulers<CommonResponse<Any>>())
                    ?.subscribeWith(object : RxSubscriber<CommonResponse<Any>>(view._getContext() ,""){
                        override fun _onNext(t: CommonResponse<Any>) {
                            if(t.status){
                                view.applySuccess()
                            }else{
                                ToastUtils.toast(t.message)
                            }
                        }
                        // Overridden to true on both submit paths, unlike shareHomeStatus, which
                        // keeps the base behaviour.
                        override fun shouldShowDialog() = true
                        // This only delegates to the base handler, so the view gets no callback
                        // from this subscriber when the request errors.
                        override fun _onError(msg: String): Boolean {
                            return super._onError(msg)
                        }
                    }).let { view.addSubscription(it) }
        }else{
            // Sends the same fields as the first-time call, with the existing id placed in front
            // of them.
            ServiceGenerator.userService().applyForShareHome(id,province, city, region, building, house_type, house_area, into_date, description, name, age, trade, profile)
                    .compose(RxSchedulers.applySchedulers<CommonResponse<Any>>())
                    ?.subscribeWith(object : RxSubscriber<CommonResponse<Any>>(view._getContext() ,""){
                        override fun _onNext(t: CommonResponse<Any>) {
                            if(t.status){
                                view.applySuccess()
                            }else{
                                ToastUtils.toast(t.message)
                            }
                        }
                        override fun shouldShowDialog() = true
                        override fun _onError(msg: String): Boolean {
                            return super._onError(msg)
                        }
                    }).let { view.addSubscription(it) }
        }
    }

    /**
     * 请求上一次申请分享家的状态
     */
    fun shareHomeStatus(){
        ServiceGenerator.userService().shareHomeApplyStatus().compose(RxSchedulers.applySchedulers<CommonResponse<ShareHome>>())
                ?.subscribeWith(object : RxSubscriber<CommonResponse<ShareHome>>(){
                    // A false status is ignored: the view is not told and no toast is shown.
                    override fun _onNext(t: CommonResponse<ShareHome>) {
                        if(t.status){
                            view.shareHomeStatus(t.data)
                        }
                    }
                    override fun _onError(msg: String): Boolean {
                        return super._onError(msg)
                    }
                })
                .let { view.addSubscription(it) }
    }

}
