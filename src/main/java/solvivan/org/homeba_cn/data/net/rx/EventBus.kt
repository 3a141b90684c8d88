/*
 * Lets any thread post events through a serialized PublishSubject. Subscribers filter by class and
 * get only events posted after they subscribe.
 */
package solvivan.org.homeba_cn.data.net.rx

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

//全局事件总线
object EventBus {
    private val bus = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) {
        bus.onNext(event)
    }

    fun <T> toObservable(eventType: Class<T>): Observable<T> {
        return bus.ofType(eventType)
    }
}
