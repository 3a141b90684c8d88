/*
 * A base subscriber for network calls. It shows a progress dialog on start when it has a context,
 * and tries to hide it on each item, on completion and on error. Items go to _onNext. Errors go to
 * _onError, and ErrorHandler takes them when _onError returns false. onFinally runs only after
 * completion, never after an error.
 */
package solvivan.org.homeba_cn.data.net.rx

import android.content.Context
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.utils.DialogUtils
import solvivan.org.homeba_cn.utils.ErrorHandler
import solvivan.org.homeba_cn.utils.ResourceUtils
import solvivan.org.homeba_cn.view.activity.HomeActivity
import io.reactivex.subscribers.ResourceSubscriber

abstract class RxSubscriber<T>: ResourceSubscriber<T> {
    private var context: Context? = null
    private var message: String? = null

    /**
     * Has no context, so onStart never shows a dialog.
     */
    constructor()

    /**
     * Looks up the dialog message from a string resource when the subscriber is constructed.
     */
    constructor(context: Context, resId: Int) {
        this.context = context
        this.message = context.resources.getString(resId)
    }

    /**
     * JvmOverloads also exposes a context-only constructor that uses the default loading message.
     */
    @JvmOverloads
    constructor(context: Context, msg: String = ResourceUtils.getString(context, R.string.loading_message)) {
        this.context = context
        this.message = msg
    }

    override fun onStart() {
        super.onStart()
        if (shouldShowDialog() && context != null) {
            // The cast requires context to be a HomeActivity, and any other Context type throws
            // here.
            DialogUtils.showProgress((context as HomeActivity?)!!, message!!)
        }
    }

    override fun onComplete() {
        dismissDialog()
        onFinally()
    }

    private fun dismissDialog() {
        if (shouldShowDialog()) {
            DialogUtils.hideProgress()
        }
    }

    /**
     * The dialog is hidden before error handling, and any exception thrown while handling is
     * caught and only printed.
     */
    override fun onError(e: Throwable) {
        dismissDialog()
        try {
            e.printStackTrace()
            val message: String = e.message ?: e.toString()
            // _onError returning true marks the error as handled and skips ErrorHandler.
            if (!_onError(message)) {
                ErrorHandler.handleError(e)
            }
            dismissDialog()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Hides the dialog before every item, so in a multi-item stream it goes away after the first.
     */
    override fun onNext(value: T) {
        dismissDialog()
        _onNext(value)
    }

    /**
     * 控制是否弹出progress
     */
    open fun shouldShowDialog(): Boolean {
        // Override to return false to suppress the dialog.
        return true
    }

    /**
     * 有些Exception不需要处理
     */
    open fun _onError(msg: String): Boolean {
        // Falls back to the message text when the throwable has no message, as computed in
        // onError.
        return false
    }

    abstract fun _onNext(t: T)

    /**
     * Runs after onComplete only; an error skips it.
     */
    open fun onFinally() {}
}
