/*
 * An image's media id and path. isSelected is outside data-class equality and copy().
 */
package solvivan.org.homeba_cn.view.widgets.gallery

import java.io.Serializable

/** 媒体库里的一张图片 */
data class PhotoInfo(val id: Long, val path: String) : Serializable {
    var isSelected = false
}
