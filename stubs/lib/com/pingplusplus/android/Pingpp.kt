// Stand-in for Ping++ (com.pingplusplus.android), which no registry serves: only the members this app calls.
// A billing stand-in: there is no payment channel here, so every payment answers unpaid ("fail"); only a test's
// own call to answerForTests may make the next payment answer otherwise.
package com.pingplusplus.android

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment

object Pingpp {
    const val REQUEST_CODE_PAYMENT = 241

    private var nextResult: String? = null

    /**
     * Answers the charge as the real SDK does once its payment screen closes: the fragment's onActivityResult gets
     * REQUEST_CODE_PAYMENT, RESULT_OK and the extras "pay_result" ("success" / "fail" / "cancel"), "error_msg"
     * and "extra_msg", on the main thread.
     */
    @JvmStatic
    fun createPayment(fragment: Fragment, data: String?) {
        val result = nextResult ?: "fail"
        nextResult = null
        val intent = Intent()
        intent.putExtra("pay_result", result)
        intent.putExtra("error_msg", if (result == "fail") "channel_returns_fail" else "")
        intent.putExtra("extra_msg", if (result == "fail") "no payment channel on this device" else "")
        Handler(Looper.getMainLooper()).post {
            fragment.onActivityResult(REQUEST_CODE_PAYMENT, Activity.RESULT_OK, intent)
        }
    }

    /** For tests only (nothing in the app calls it): the next createPayment answers with this pay_result. */
    @JvmStatic
    fun answerForTests(result: String) {
        nextResult = result
    }
}
