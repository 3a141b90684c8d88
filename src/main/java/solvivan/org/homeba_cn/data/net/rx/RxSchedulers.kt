package solvivan.org.homeba_cn.data.net.rx

import io.reactivex.FlowableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxSchedulers {
    //可用的 host 数，请求失败时依次换下一个 host 重试（见 OkHttpInterceptor / UrlManager）
    private var hostCount = 1

    /**
     * Read only when applySchedulers' transformer is applied, so a change affects streams composed
     * after it.
     */
    fun setHostCount(count: Int) {
        hostCount = count
    }

    //io 线程请求，主线程回调
    fun <T> applySchedulers(): FlowableTransformer<T, T> {
        // Runs the request on io and delivers on the main thread. Because retry sits before
        // observeOn, resubscription happens on io.
        return FlowableTransformer {
            // Retries hostCount - 1 times, never fewer than 0. With 3 hosts a failure is
            // resubscribed up to twice; with 1 host it is not retried.
            it.subscribeOn(Schedulers.io())
                .retry(Math.max(hostCount - 1, 0).toLong())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }
}
