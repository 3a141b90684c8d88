// Stand-in for GSYVideoPlayer 2.x (com.shuyu.gsyvideoplayer), which no registry serves: only the members this app calls.
// Plain: no video is decoded. The player keeps the state it is given and shows its cover
// (the thumb view) with a start button; one player plays at a time.
package com.shuyu.gsyvideoplayer.video.base

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.shuyu.gsyvideoplayer.GSYVideoManager

open class GSYVideoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    protected var mCurrentState = CURRENT_STATE_NORMAL
    private var mPlayTag = ""
    private var mPlayPosition = -1
    private var mSeekOnStart = 0L
    private val mThumbImageViewLayout = FrameLayout(context)
    private val mStartButton = TextView(context)

    init {
        addView(mThumbImageViewLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        mStartButton.setTextColor(Color.WHITE)
        mStartButton.textSize = 36f
        addView(mStartButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        mStartButton.setOnClickListener {
            when (mCurrentState) {
                CURRENT_STATE_PLAYING -> onVideoPause()
                CURRENT_STATE_PAUSE -> onVideoResume()
                else -> startPlayLogic()
            }
        }
        setState(CURRENT_STATE_NORMAL)
    }

    /**
     * The url, cacheWithPlay and title are ignored and nothing is loaded, so this always answers
     * true; the library keeps the url to play.
     */
    open fun setUp(url: String?, cacheWithPlay: Boolean, title: String?): Boolean {
        setState(CURRENT_STATE_NORMAL)
        return true
    }

    /** the cover shown over the player */
    fun setThumbImageView(view: View) {
        mThumbImageViewLayout.removeAllViews()
        mThumbImageViewLayout.addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun getPlayTag() = mPlayTag

    fun setPlayTag(playTag: String) {
        mPlayTag = playTag
    }

    fun setPlayPosition(playPosition: Int) {
        mPlayPosition = playPosition
    }

    /** where the next start begins, in ms */
    fun setSeekOnStart(seekOnStart: Long) {
        mSeekOnStart = seekOnStart
    }

    /** Starts "playing": the player that played before stops, the manager now names this one. */
    open fun startPlayLogic() {
        val manager = GSYVideoManager.instance()
        if (manager.player !== this) releaseAllVideos()
        manager.player = this
        manager.setPlayTag(mPlayTag)
        manager.setPlayPosition(mPlayPosition)
        manager.currentPosition = mSeekOnStart
        setState(CURRENT_STATE_PLAYING)
    }

    open fun onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING) setState(CURRENT_STATE_PAUSE)
    }

    open fun onVideoResume() {
        if (mCurrentState == CURRENT_STATE_PAUSE) setState(CURRENT_STATE_PLAYING)
    }

    protected fun setState(state: Int) {
        mCurrentState = state
        mStartButton.text = if (state == CURRENT_STATE_PLAYING) "❚❚" else "▶"
    }

    companion object {
        const val CURRENT_STATE_NORMAL = 0
        const val CURRENT_STATE_PLAYING = 2
        const val CURRENT_STATE_PAUSE = 5

        /** Stops the playing player; then none plays. */
        @JvmStatic
        fun releaseAllVideos() {
            val manager = GSYVideoManager.instance()
            manager.player?.setState(CURRENT_STATE_NORMAL)
            manager.player = null
            manager.setPlayTag("")
            manager.setPlayPosition(-1)
        }
    }
}
