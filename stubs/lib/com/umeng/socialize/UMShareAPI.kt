// Stand-in for Umeng U-Share 6.x (com.umeng.socialize), which no registry serves: only the members this app calls.
// Plain: no share or sign-in platform is installed here. A share reports started then done (so the app counts it);
// asking a platform for its user reports an error, as the SDK does when the platform's app is not installed.
package com.umeng.socialize

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb

object Config {
    @JvmField
    var DEBUG = false
}

object PlatformConfig {
    @JvmStatic
    fun setWeixin(appId: String?, appSecret: String?) {
    }

    @JvmStatic
    fun setSinaWeibo(appKey: String?, appSecret: String?, redirectUrl: String?) {
    }
}

class UMShareConfig {
    fun isNeedAuthOnGetUserInfo(isNeed: Boolean) {
    }
}

interface UMAuthListener {
    fun onStart(platform: SHARE_MEDIA?)

    fun onComplete(platform: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>?)

    fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?)

    fun onCancel(platform: SHARE_MEDIA?, action: Int)
}

class UMShareAPI private constructor() {
    /** no device id comes from the share SDK here */
    val deviceId: String? = null

    fun setShareConfig(config: UMShareConfig) {
    }

    /** Reports onStart, then onError: no app of the platform is installed on this device. */
    fun getPlatformInfo(activity: Activity, platform: SHARE_MEDIA, listener: UMAuthListener) {
        listener.onStart(platform)
        Handler(Looper.getMainLooper()).post {
            listener.onError(platform, ACTION_GET_PROFILE, Throwable("没有安装应用 (no ${platform.name} app on this device)"))
        }
    }

    companion object {
        const val ACTION_GET_PROFILE = 2
        private val instance = UMShareAPI()

        @JvmStatic
        fun get(context: Context): UMShareAPI = instance
    }
}

class ShareAction(activity: Activity) {
    private var listener: UMShareListener? = null
    private var platform: SHARE_MEDIA? = null

    /**
     * The text and the web page are dropped here; the SDK sends them to the platform.
     */
    fun withText(text: String) = this

    fun withMedia(web: UMWeb) = this

    fun setCallback(listener: UMShareListener) = apply { this.listener = listener }

    fun setPlatform(platform: SHARE_MEDIA) = apply { this.platform = platform }

    /** Reports onStart, then onResult on the main thread. */
    fun share() {
        // Without a callback, nothing happens here, while the SDK would still open the share.
        val listener = listener ?: return
        listener.onStart(platform)
        Handler(Looper.getMainLooper()).post { listener.onResult(platform) }
    }
}
