// Stand-in for Aliyun Mobile Push (com.alibaba.sdk.android.push), which no registry serves: only the members this app calls.
// Plain: registering always succeeds, the device id is made here once per process.
package com.alibaba.sdk.android.push.noonesdk

import android.content.Context
import com.alibaba.sdk.android.push.CloudPushService
import com.alibaba.sdk.android.push.CommonCallback
import java.util.UUID

object PushServiceFactory {
    private val service = object : CloudPushService {
        override val deviceId: String = UUID.randomUUID().toString().replace("-", "")

        override fun setLogLevel(logLevel: Int) {
        }

        override fun register(context: Context, callback: CommonCallback) {
            // Always succeeds; the real service can report onFailed.
            callback.onSuccess("success")
        }
    }

    @JvmStatic
    fun init(context: Context) {
    }

    @JvmStatic
    fun getCloudPushService(): CloudPushService = service
}
