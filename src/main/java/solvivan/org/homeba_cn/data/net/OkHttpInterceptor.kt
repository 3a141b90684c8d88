/*
 * Rewrites each outgoing request to the host that UrlManager currently selects, attaches auth,
 * device and app headers, and reacts to the response code. The host is read again on every call.
 * So when an error response makes UrlManager.updateUrlIndex switch hosts, the change applies from
 * the next request onward. The failed response itself is still returned to the caller.
 */
package solvivan.org.homeba_cn.data.net

import android.net.Uri
import android.os.Build
import android.text.TextUtils
import solvivan.org.homeba_cn.App
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.DeviceStore
import solvivan.org.homeba_cn.utils.LogUtils
import solvivan.org.homeba_cn.utils.ToastUtils
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

class OkHttpInterceptor : Interceptor {

    private val cacheControlOnline: CacheControl
        get() = CacheControl.Builder().maxAge(0, TimeUnit.MINUTES).maxStale(1, TimeUnit.HOURS).build()

    private val cacheControlOffline: CacheControl
        get() = CacheControl.Builder().maxAge(0, TimeUnit.SECONDS).maxStale(365, TimeUnit.DAYS).build()

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val builder = request.newBuilder()
        val host = Uri.parse(UrlManager.hostSite).host
        // Only the host is swapped. The scheme, port, path and query of the original URL are kept,
        // so any path inside the configured host string is ignored here.
        val url = request.url().newBuilder().host(host).build()
        builder.addHeader("Accept", "application/json;version=17090027")
        builder.url(url)

        // The auth-token header is sent only when App.token is non-empty.
        if (!TextUtils.isEmpty(App.token)) {
            LogUtils.info("token: ${App.token}")
            builder.addHeader("auth-token", App.token!!)
        }

        // A non-empty id from App.umShareAPI is saved to DeviceStore. When that id is empty, the
        // last saved id is read back instead, so the header can still carry an id.
        var deviceId : String? = App.umShareAPI.deviceId
        if (!TextUtils.isEmpty(deviceId)) {
            DeviceStore.saveDeviceId(deviceId!!)
        } else {
            deviceId = DeviceStore.readDeviceId()
        }
        LogUtils.debugDefaultTag("device id=" + deviceId)
        builder.addHeader("device-id", deviceId)
        builder.addHeader("channel", App.channel)
        builder.addHeader("app-version", "2.2")
        builder.addHeader("os-version", Build.VERSION.SDK_INT.toString())
        builder.addHeader("device-type", "android")
        request = builder.build()
        val response = chain.proceed(request).newBuilder().build()
        if (response.code()==401||response.code()==403) {
            startLoginActivity()
        }

        // client and server errors switch to the next configured host
        when (response.code()) {
            // Codes 403 and 404 fall outside these branches and keep the current host. For
            // example, a 404 leaves the index as it is, while a 503 advances it by one.
            400, 401, 402 ->
                UrlManager.updateUrlIndex()
            in 405..499 -> UrlManager.updateUrlIndex()
            in 500..599 -> {
                // Only a plain 500 shows the server error toast. Other 5xx codes just switch host.
                if (response.code()==500) {
                    ToastUtils.toast(R.string.server_error)
                }
                UrlManager.updateUrlIndex()
            }
        }

        return response
    }

    private fun startLoginActivity() {
    }

}
