// Stand-in for status-bar-compat 0.7 (com.githang.statusbar), which no registry serves: only the members this app calls.
package com.githang.statusbar

import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

object StatusBarCompat {
    /** Colours the status bar (API 21+) and, on API 23+, gives it dark icons when lightStatusBar. */
    @JvmStatic
    fun setStatusBarColor(window: Window, color: Int, lightStatusBar: Boolean) {
        // Does nothing below API 21; the library also tints API 19.
        if (Build.VERSION.SDK_INT < 21) return
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
        if (Build.VERSION.SDK_INT >= 23) {
            val decorView = window.decorView
            val flags = decorView.systemUiVisibility
            decorView.systemUiVisibility = if (lightStatusBar) {
                flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
    }
}
