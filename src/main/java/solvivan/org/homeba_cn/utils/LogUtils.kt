/*
 * Wraps android.util.Log with level helpers that drop empty or null messages and write only when
 * debugEnabled is set; because that flag is a val fixed at false, no call here reaches Log.
 */
package solvivan.org.homeba_cn.utils

import android.text.TextUtils
import android.util.Log
import solvivan.org.homeba_cn.App

object LogUtils {

    private var defaultTag = "AppLog"
    private val debugEnabled = false

    fun debug(tag: String, msg: String) {
        if (TextUtils.isEmpty(msg)) {
            return
        }
        if (debugEnabled) {
            Log.d(tag, msg)
        }
    }

    fun debugDefaultTag(msg: String) {
        debug(defaultTag, msg)
    }

    fun info(msg: String, tag: String = defaultTag) {
        if (TextUtils.isEmpty(msg)) {
            return
        }
        if (debugEnabled) {
            Log.i(tag, msg)
        }
    }


    fun warn(msg: String, tag: String = defaultTag) {
        if (TextUtils.isEmpty(msg)) {
            return
        }
        if (debugEnabled) {
            Log.w(tag, msg)
        }
    }

    /**
     * Both error and debugResource route through errorWithTag, so its empty check covers them.
     */
    fun error(msg: String?) {
        errorWithTag(defaultTag, msg)
    }

    fun errorWithTag(tag: String, msg: String?) {
        if (TextUtils.isEmpty(msg)) {
            return
        }
        if (debugEnabled) {
            Log.e(tag, msg)
        }
    }

    /**
     * The resource string is logged at error level under the default tag, not at debug level.
     */
    fun debugResource(resId: Int) {
        errorWithTag(defaultTag, App.application.resources.getString(resId))
    }

}
