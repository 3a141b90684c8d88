/*
 * Activity that the push SDK opens when a system notification is tapped. The SDK calls
 * onSysNoticeOpened with the notice's title, content and extra map. The activity logs them and
 * opens the "url" extra when it is present.
 */
package solvivan.org.homeba_cn.view.activity

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.utils.Navigator
import com.alibaba.sdk.android.push.AndroidPopupActivity

/**
 * Opened from XiaoMi system notifications; handles them in "onSysNoticeOpened".
 */
class XiaoMiActivity : AndroidPopupActivity() {

    /**
     * Log tag used by the debug message in onSysNoticeOpened.
     */
    internal val TAG = "XiaoMiActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xiao_mi)
    }

    override fun onSysNoticeOpened(title: String, content: String, extraMap: Map<String, String>) {

        Log.d(TAG, "Receive XiaoMi notification, title: $title, content: $content, extraMap: $extraMap")

        // Null when the extra map has no "url" key.
        val mUrl = extraMap["url"]

        // isEmpty is true for both null and "", so the !! below cannot throw. A notice without a
        // url only shows this activity's layout.
        if (!TextUtils.isEmpty(mUrl)) {
            Navigator.openUrl(this, mUrl!!)
        }
    }

}
