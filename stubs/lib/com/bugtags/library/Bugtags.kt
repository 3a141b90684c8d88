// Stand-in for Bugtags (com.bugtags.library), which no registry serves: only the members this app calls.
// Plain: no bug tracking here, every call does nothing.
package com.bugtags.library

import android.app.Activity
import android.app.Application
import android.view.MotionEvent

object Bugtags {
    @JvmStatic
    fun start(appKey: String?, application: Application, invocationEvent: Int) {
    }

    @JvmStatic
    fun onResume(activity: Activity) {
    }

    @JvmStatic
    fun onPause(activity: Activity) {
    }

    @JvmStatic
    fun onDispatchTouchEvent(activity: Activity, event: MotionEvent?) {
    }
}
