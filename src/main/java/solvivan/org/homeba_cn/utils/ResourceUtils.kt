/*
 * Looks up a string resource through the given context's resources.
 */
package solvivan.org.homeba_cn.utils

import android.content.Context

object ResourceUtils {
    fun getString(context: Context, resId: Int): String = context.resources.getString(resId)
}
