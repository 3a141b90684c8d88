/*
 * Stores the full-screen video container in a companion field, so whichever instance sets it,
 * every reader shares the last one set.
 */
package solvivan.org.homeba_cn.view.widgets.video

import android.app.Activity
import android.view.ViewGroup

/**
 * 视频全屏播放时放入的容器（首页的 video_full_container）
 */
class VideoContainer(val activity: Activity) {

    fun setFullContainer(container: ViewGroup) {
        fullContainer = container
    }

    companion object {
        var fullContainer: ViewGroup? = null
    }
}
