package solvivan.org.homeba_cn.data.event

import android.net.Uri

//预览时删除的图片
class ImageSelectedEvent(val uri: Uri)
