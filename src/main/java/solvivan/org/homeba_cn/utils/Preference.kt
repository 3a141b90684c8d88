/*
 * Delegated property stored in the app's private "config" SharedPreferences under the key in name.
 * The type of default decides which typed getter or putter is used, and any type other than Int,
 * Long, Boolean or Float is written as its toString() text.
 */
package solvivan.org.homeba_cn.utils

import android.content.Context
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

//保存在 SharedPreferences 中的属性
class Preference<T : Any>(val context: Context, val name: String, private val default: T) : ReadWriteProperty<Any?, T> {

    /**
     * Opened lazily on the first get or set, so creating the delegate does not touch storage.
     */
    private val prefs by lazy { context.getSharedPreferences("config", Context.MODE_PRIVATE) }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = with(prefs) {
        // The branch follows the type of default, not what is stored: a default of 0 always reads
        // with getInt.
        when (default) {
            is Int -> getInt(name, default)
            is Long -> getLong(name, default)
            is Boolean -> getBoolean(name, default)
            is Float -> getFloat(name, default)
            else -> getString(name, default.toString())
        } as T
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so
     * nothing here waits for the disk.
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = with(prefs.edit()) {
        when (value) {
            is Int -> putInt(name, value)
            is Long -> putLong(name, value)
            is Boolean -> putBoolean(name, value)
            is Float -> putFloat(name, value)
            else -> putString(name, value.toString())
        }.apply()
    }
}
