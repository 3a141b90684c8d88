package solvivan.org.homeba_cn.utils

import android.content.Context
import java.util.zip.ZipFile

object PriceFormatter {

    //渠道号写在 apk 的 META-INF/<prefix><channel> 空文件名中，没有时返回空
    fun readChannel(context: Context, prefix: String): String {
        try {
            ZipFile(context.applicationInfo.sourceDir).use { zip ->
                val entry = zip.entries().asSequence()
                    .firstOrNull { it.name.startsWith("META-INF/$prefix") } ?: return ""
                return entry.name.substring("META-INF/$prefix".length)
            }
        } catch (e: Exception) {
            return ""
        }
    }
}
