package solvivan.org.homeba_cn.data.event

import android.net.Uri

//相册选好的图片
class PicListEvent(val pics: List<Uri>)
