/*
 * Answers two device questions from a Context and returns false whenever the context is null.
 */
package solvivan.org.homeba_cn.utils

import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager

object DeviceUtils {
    //平板：屏幕尺寸为 large 及以上
    fun isTablet(context: Context?): Boolean {
        val layout = context?.resources?.configuration?.screenLayout ?: return false
        // Infix `and` binds tighter than `>=`, so the masked size class is what gets compared.
        // Large and xlarge screens pass; normal and small screens do not.
        return layout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    fun isWifiConnected(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        val info = manager.activeNetworkInfo
        return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
    }
}
