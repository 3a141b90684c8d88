/*
 * Shows short centred text toasts and a full-width notification toast at the top of the screen,
 * reusing one Toast and one inflated view for each kind. Both views are inflated from
 * App.application when the object is first touched, so that context must already exist. Each Toast
 * is built and positioned on first use; later calls only change its text and duration. The
 * notification path keeps one interval subscription in subscribe that shows the same toast again a
 * fixed number of times.
 */
package solvivan.org.homeba_cn.utils

import android.content.Context
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import solvivan.org.homeba_cn.App
import solvivan.org.homeba_cn.R
import com.zhy.autolayout.utils.AutoUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.item_notification.view.*
import kotlinx.android.synthetic.main.toast.view.*
import java.util.concurrent.TimeUnit

object ToastUtils {

    var mToast: Toast? = null
    val mView = View.inflate(App.application, R.layout.toast, null)
    var mNotificationToast: Toast? = null
    val mNotificationView = View.inflate(App.application, R.layout.item_notification, null)

    var subscribe: Disposable? = null

    fun toast(text: String, duration: Int = Toast.LENGTH_SHORT) {
        // A Toast can only be constructed on a thread that has a Looper, so one is prepared on
        // threads that lack it.
        if (Looper.myLooper() == null) Looper.prepare()
        if (mToast == null) {
            AutoUtils.auto(mView)
            mToast = Toast(App.application)
            mToast!!.view = mView
            mToast!!.setGravity(Gravity.CENTER, 0, 0)
        }
        // The view is shared, so a call made while a toast is still visible replaces the text it
        // shows.
        mView.content.text = text
        mToast!!.duration = duration
        mToast!!.show()
    }

    fun toast(id: Int) {
        toast(ResourceUtils.getString(App.application, id))
    }

    fun longToast(text: String) {
        toast(text, Toast.LENGTH_LONG)
    }

    fun longToast(id: Int) {
        longToast(ResourceUtils.getString(App.application, id))
    }

    fun notification(title: String, content: String) {
        if (mNotificationToast == null) {
            AutoUtils.auto(mNotificationView)
            mNotificationToast = Toast(App.application)
            mNotificationToast!!.view = mNotificationView
            mNotificationToast!!.setGravity(Gravity.FILL_HORIZONTAL or Gravity.TOP, 0, 0)
        }
        mNotificationView.tvNotificationTitle.text = title
        mNotificationView.tvNotificationContent.text = content
        mNotificationToast!!.duration = Toast.LENGTH_LONG
        mNotificationToast!!.show()
        // re-show the notification every 3.5 s to keep it visible longer than a single long toast
        var repeats = 0f
        // Disposes any earlier loop so that only one timer re-shows the notification toast.
        subscribe?.dispose()
        // The interval ticks at 0, 3500 and 7000 ms. The first two ticks show the toast again and
        // raise repeats to 1, then 2. At 7000 ms repeats is 2, which meets the 1.5 check, so the
        // loop ends.
        subscribe = Observable.interval(0, 3500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe { if (repeats >= 1.5f) subscribe?.dispose() else { mNotificationToast?.show(); repeats += 1 } }
    }
}
