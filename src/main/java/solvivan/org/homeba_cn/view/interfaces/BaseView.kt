/*
 * Contract the other view interfaces extend: tracking subscriptions, looking up strings,
 * signalling errors and giving access to a context.
 */
package solvivan.org.homeba_cn.view.interfaces

import android.content.Context
import io.reactivex.disposables.Disposable

interface BaseView {
    fun addSubscription(sub: Disposable?)
    fun _getString(id: Int): String
    fun error()
    fun _getContext(): Context
}
