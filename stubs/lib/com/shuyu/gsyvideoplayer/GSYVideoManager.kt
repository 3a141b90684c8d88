// Stand-in for GSYVideoPlayer 2.x (com.shuyu.gsyvideoplayer), which no registry serves: only the members this app calls.
// Plain: no video is decoded. The manager knows which player "plays" (its list tag and position) and where it started.
package com.shuyu.gsyvideoplayer

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import tv.danmaku.ijk.media.player.IMediaPlayer

class GSYVideoManager private constructor() {
    private var mPlayPosition = -1
    private var mPlayTag = ""
    internal var player: GSYVideoPlayer? = null
    internal var currentPosition = 0L
    private val mMediaPlayer = object : IMediaPlayer {
        // This position never advances: it stays where the last start put it, while a real
        // player's moves on during playback.
        override fun getCurrentPosition() = currentPosition
    }

    /** the list position of the playing player, -1 when none plays */
    fun getPlayPosition() = mPlayPosition

    fun setPlayPosition(playPosition: Int) {
        mPlayPosition = playPosition
    }

    /** the tag of the list the playing player is in */
    fun getPlayTag() = mPlayTag

    fun setPlayTag(playTag: String) {
        mPlayTag = playTag
    }

    fun getMediaPlayer(): IMediaPlayer = mMediaPlayer

    companion object {
        private val sInstance = GSYVideoManager()

        @JvmStatic
        fun instance() = sInstance

        /** pauses the playing player (the screen goes to the background) */
        @JvmStatic
        fun onPause() {
            sInstance.player?.onVideoPause()
        }

        @JvmStatic
        fun onResume() {
            sInstance.player?.onVideoResume()
        }
    }
}
