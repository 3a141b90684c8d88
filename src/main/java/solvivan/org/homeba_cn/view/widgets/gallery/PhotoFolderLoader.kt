/*
 * Queries the external MediaStore once for each image's id, file path and bucket name, newest
 * modified first. It then builds the folder list: an all-pictures folder first, followed by one
 * folder per bucket name.
 */
package solvivan.org.homeba_cn.view.widgets.gallery

import android.app.Activity
import android.provider.MediaStore
import solvivan.org.homeba_cn.R

/**
 * 从媒体库读出图片，新的在前，按文件夹分组；第一个文件夹是全部图片
 */
object PhotoFolderLoader {
    fun load(activity: Activity): List<PhotoFolderInfo> {
        val photos = ArrayList<Pair<String, PhotoInfo>>()
        val columns = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
        activity.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC")?.use {
            // use closes the cursor; a null cursor skips the loop and leaves the list empty.
            while (it.moveToNext()) {
                photos.add(it.getString(it.getColumnIndex(columns[2])) to
                        PhotoInfo(it.getLong(it.getColumnIndex(columns[0])), it.getString(it.getColumnIndex(columns[1]))))
            }
        }
        // No images gives no folders at all, not even the all-pictures entry.
        if (photos.isEmpty()) return emptyList()
        // groupBy keeps first-seen order, so each folder keeps newest-first order. For example,
        // A1, B1, A2 gives All[A1, B1, A2], A[A1, A2] and B[B1].
        return listOf(PhotoFolderInfo(activity.getString(R.string.all_pictures), photos.map { it.second })) +
                photos.groupBy({ it.first }, { it.second }).map { PhotoFolderInfo(it.key, it.value) }
    }
}
