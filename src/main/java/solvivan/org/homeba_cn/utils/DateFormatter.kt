/*
 * Formats dates with Locale.CHINA and builds a new SimpleDateFormat on each call rather than
 * sharing one.
 */
package solvivan.org.homeba_cn.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatter {

    fun format(date: Date, pattern: String): String {
        return SimpleDateFormat(pattern, Locale.CHINA).format(date)
    }

    //今天的日期，如 2017-09-01
    fun currentDate(): String {
        return format(Date(), "yyyy-MM-dd")
    }

    //"2017-09-21" -> "21/09/17"（日、月、年各两位）
    fun format(date: String): String {
        return try {
            SimpleDateFormat("dd/MM/yy", Locale.CHINA).format(SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date))
        } catch (e: Exception) {
            date
        }
    }
}
