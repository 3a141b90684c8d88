/*
 * A StandardGSYVideoPlayer for list rows that adds a cover image and a tap callback, and resumes
 * from a saved position. Progress lives in a companion map shared by all players and keyed by play
 * tag plus list position. saveProgress and setUpVideo therefore find the same entry only when the
 * tag and position match.
 */
package solvivan.org.homeba_cn.view.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import solvivan.org.homeba_cn.data.image.ImageLoader
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * 列表中的视频：封面图、点击画面的回调，滑出屏幕时记下的进度在再次播放时接着播
 */
class AVideoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        StandardGSYVideoPlayer(context, attrs) {

    /**
     * One cover view per player, reused and reloaded on every setUpVideo.
     */
    private val cover = ImageView(context)

    /**
     * @param position 在列表中的位置
     * @param tag 列表的 tag，滑动时据此找到正在播放的条目
     * @param fullListener 进入、退出全屏时
     */
    fun setUpVideo(url: String?, position: Int, picture: String?, tag: String?, listener: () -> Unit, fullListener: () -> Unit = {}) {
        setUp(url, true, "")
        // A null tag becomes "", and the progress key is built from this value.
        setPlayTag(tag ?: "")
        setPlayPosition(position)
        cover.scaleType = ImageView.ScaleType.CENTER_CROP
        ImageLoader.load(context, cover, picture)
        setThumbImageView(cover)
        // For example, tag "home" at position 3 reads key "home3"; with no saved entry, playback
        // starts at 0.
        setSeekOnStart(progress[getPlayTag() + position] ?: 0)
        setOnClickListener { listener() }
    }

    fun startPlay() = startPlayLogic()

    fun pause() = onVideoPause()

    fun saveProgress(position: Int, progressMs: Long) {
        // Uses the tag set by setUpVideo, so call this after setUpVideo for the same row.
        progress[getPlayTag() + position] = progressMs
    }

    companion object {
        /**
         * Static, so saved progress outlives recycled views for as long as the class stays loaded.
         */
        private val progress = HashMap<String, Long>()
    }
}
