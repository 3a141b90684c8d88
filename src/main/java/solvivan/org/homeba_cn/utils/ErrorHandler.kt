/*
 * Turns a failure from a network call into a toast for the user, choosing the message by the
 * throwable's type after printing its stack trace.
 */
package solvivan.org.homeba_cn.utils

import solvivan.org.homeba_cn.R
import com.google.gson.JsonSyntaxException
import java.io.IOException
import okhttp3.ResponseBody
import retrofit2.HttpException

object ErrorHandler  {


    @Throws(IOException::class)
    fun handleError(throwable: Throwable) {
        throwable.printStackTrace()
        // The branches are exclusive: an HTTP error status gets net_error, an I/O failure
        // error_no_network, malformed JSON data_error, and anything else net_fail.
        if (throwable is HttpException) {
            val errorBody: ResponseBody? = throwable.response().errorBody()
            if (errorBody != null) {
                // Reading the error body can itself throw IOException, which then leaves this
                // method before any toast is shown.
                errorBody.string()
            }
            ToastUtils.toast(R.string.net_error)
        } else if (throwable is IOException) {
            ToastUtils.toast(R.string.error_no_network)
        } else if (throwable is JsonSyntaxException) {
            ToastUtils.toast(R.string.data_error)
        } else {
            throwable.printStackTrace()
            ToastUtils.toast(R.string.net_fail)
        }

    }
}
