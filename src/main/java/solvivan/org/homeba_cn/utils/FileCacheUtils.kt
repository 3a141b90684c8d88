/*
 * Both methods work on the same pair of directories returned by dirs, so a null context gives "0M"
 * and clears nothing.
 */
package solvivan.org.homeba_cn.utils

import android.content.Context
import java.io.File
import java.text.DecimalFormat

/**
 * 缓存目录（内部和外部存储的 cache，含图片缓存）的大小和清理
 */
object FileCacheUtils {

    //如 "1.25M"
    fun getCacheSize(context: Context?): String {
        val size = dirs(context).flatMap { it.walkTopDown().filter { f -> f.isFile }.toList() }.map { it.length() }.sum()
        // The byte total is divided by 1024² and shown with up to two decimals: 1310720 bytes
        // gives "1.25M", and 1048576 gives "1M".
        return DecimalFormat("0.##").format(size / 1024.0 / 1024.0) + "M"
    }

    fun clearAllCache(context: Context?) {
        // Only the contents are deleted; the cache directories themselves remain.
        dirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    private fun dirs(context: Context?): List<File> = listOfNotNull(context?.cacheDir, context?.externalCacheDir)
}
