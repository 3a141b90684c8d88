package solvivan.org.homeba_cn.view.widgets.gallery

/** 相册文件夹和其中的图片 */
class PhotoFolderInfo(val name: String, val photos: List<PhotoInfo>?)
