/*
 * Serializes objects with a new Gson on each call and parses JSON back, returning null instead of
 * throwing when parsing fails.
 */
package solvivan.org.homeba_cn.utils

import com.google.gson.Gson
import com.google.gson.internal.Primitives

object JsonUtils {

    fun toJson(`object`: Any): String {
        return Gson().toJson(`object`)
    }

    fun <T> fromJson(str: String, cls: Class<T>): T? {
        val gson = Gson()
        var result: Any? = null
        try {
            result = gson.fromJson(str, cls)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // wrap maps a primitive class such as int to its boxed class so cast accepts the parsed
        // value, and a null result casts to null.
        return Primitives.wrap(cls).cast(result)
    }
}
