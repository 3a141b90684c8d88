/*
 * Drives the splash screen. fetchAd first shows any splash already serialized under the "splash"
 * key, if its picture is non-empty, and then asks the config service for a fresh one. A fresh
 * splash with a picture is shown, and it replaces the cached copy only when the picture differs,
 * so the next launch can show it before the network answers. A false status, a missing picture or
 * a failed request goes to view.error. The subscription is handed to the view to hold.
 */
package solvivan.org.homeba_cn.presenter

import android.text.TextUtils
import solvivan.org.homeba_cn.data.domain.CommonResponse
import solvivan.org.homeba_cn.data.domain.Splash
import solvivan.org.homeba_cn.data.net.DataManager
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.view.interfaces.ADView
import io.reactivex.Flowable

/**
 * desc: 启动页
 */
class ADPresenter(view: ADView) : BasePresenter<ADView>(view) {
    fun fetchAd() {
        // This is read before the request and captured by the subscriber, so the comparison below
        // is made against the picture shown at start.
        var localSplash: Splash? = DataManager.deSerilize<Splash>("splash")
        if (localSplash != null && !TextUtils.isEmpty(localSplash.picture)) {
            view.showSplash(localSplash)
        }
        val observable: Flowable<CommonResponse<Splash>>? = ServiceGenerator.configService().splash()
                .compose(RxSchedulers.applySchedulers<CommonResponse<Splash>>())
        val subscription = observable
                ?.subscribeWith(object : RxSubscriber<CommonResponse<Splash>>() {
                    override fun _onNext(splashCommonResponse: CommonResponse<Splash>) {
                        if (splashCommonResponse.status) {
                            // A success status with no data or an empty picture still counts as an
                            // error, even when a cached splash is already on screen.
                            if (splashCommonResponse?.data == null || TextUtils.isEmpty(splashCommonResponse?.data?.picture)) {
                                view.error()
                            } else {
                                // Only cache the splash again when the picture has changed
                                if (!TextUtils.equals(localSplash?.picture, splashCommonResponse?.data?.picture)) {
                                    DataManager.serilize(splashCommonResponse.data!!, "splash")
                                }
                                view.showSplash(splashCommonResponse?.data)
                            }
                        } else {
                            view.error()
                        }
                    }

                    override fun _onError(msg: String): Boolean {
                        view.error()
                        return super._onError(msg)
                    }
                })
        view.addSubscription(subscription)
    }
}
