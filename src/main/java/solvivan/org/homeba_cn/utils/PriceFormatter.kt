/*
 * Small helpers for screens. It reads a channel string from the entry names of the installed APK,
 * creates temporary JPEG files in the cache images folder, formats prices with a yuan sign and at
 * most two decimals, and sizes banners from the screen width.
 */
package solvivan.org.homeba_cn.utils

import android.content.Context
import solvivan.org.homeba_cn.App
import java.io.File
import java.text.DecimalFormat
import java.util.zip.ZipFile

object PriceFormatter {

    //渠道号写在 apk 的 META-INF/<prefix><channel> 空文件名中，没有时返回空
    fun readChannel(context: Context, prefix: String): String {
        try {
            // Opens the installed APK as a zip and scans only entry names; the first entry
            // starting with META-INF/<prefix> wins.
            ZipFile(context.applicationInfo.sourceDir).use { zip ->
                val entry = zip.entries().asSequence()
                    .firstOrNull { it.name.startsWith("META-INF/$prefix") } ?: return ""
                // Keeps the text after the prefix: prefix "ch_" and entry "META-INF/ch_abc" give
                // "abc".
                return entry.name.substring("META-INF/$prefix".length)
            }
        } catch (e: Exception) {
            // A failure to read gives the same empty result as no match.
            return ""
        }
    }

    //拍照、裁剪用的图片文件，在缓存目录 images/ 下（FileProvider 可共享）
    fun createImageFile(): File {
        val dir = File(App.application.cacheDir, "images")
        // The result is ignored; if the folder could not be made, createTempFile throws.
        dir.mkdirs()
        // createTempFile adds a random part after IMG_<millis>, so two calls in the same
        // millisecond still get different files.
        return File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg", dir)
    }
    //¥2599、¥19.9
    fun format(price: Float): String = "¥" + DecimalFormat("0.##").format(price)

    //横幅高度：宽 750 高 400 的比例
    fun bannerHeight(): Int = App.application.resources.displayMetrics.widthPixels * 400 / 750
}
