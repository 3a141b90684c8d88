// Stand-in for Aliyun Mobile Push (com.alibaba.sdk.android.push), which no registry serves: only the members this app calls.
// Plain: no push channel here.
package com.alibaba.sdk.android.push

import android.app.Activity
import android.content.Context
import android.os.Bundle

/**
 * Opened from a vendor-channel (XiaoMi, Huawei) notification. The notification comes in the intent's extras
 * "title" and "summary" (Strings) and "extraMap" (a Bundle of Strings); onCreate hands it to onSysNoticeOpened.
 * An intent without any of these extras is not a notification and is not handed on.
 */
abstract class AndroidPopupActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent ?: return
        if (!intent.hasExtra(EXTRA_TITLE) && !intent.hasExtra(EXTRA_SUMMARY) && !intent.hasExtra(EXTRA_MAP)) return
        val extras = intent.getBundleExtra(EXTRA_MAP)
        val extraMap = extras?.keySet()?.associateWith { extras.getString(it) ?: "" } ?: emptyMap()
        onSysNoticeOpened(intent.getStringExtra(EXTRA_TITLE) ?: "", intent.getStringExtra(EXTRA_SUMMARY) ?: "", extraMap)
    }

    protected abstract fun onSysNoticeOpened(title: String, summary: String, extraMap: Map<String, String>)

    companion object {
        const val EXTRA_TITLE = "title"
        const val EXTRA_SUMMARY = "summary"
        const val EXTRA_MAP = "extraMap"
    }
}

interface CommonCallback {
    fun onSuccess(response: String)

    fun onFailed(errorCode: String, errorMessage: String)
}

interface CloudPushService {
    /** this device's id for the push service */
    val deviceId: String

    fun setLogLevel(logLevel: Int)

    fun register(context: Context, callback: CommonCallback)
}
