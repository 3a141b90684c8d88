/*
 * Builds a Preference from a context, a name and a default value, with T inferred from that
 * default.
 */
package solvivan.org.homeba_cn.utils

import android.content.Context

object  PreferenceFactory {
    fun <T : Any> preference(context: Context, name: String, defaultValue: T): Preference<T> {
        return Preference(context, name, defaultValue)
    }
}
