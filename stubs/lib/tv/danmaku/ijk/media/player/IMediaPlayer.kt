// Stand-in for ijkplayer's IMediaPlayer (tv.danmaku.ijk.media.player), which GSYVideoManager.getMediaPlayer()
// returns and no registry serves: only the member this app calls.
package tv.danmaku.ijk.media.player

interface IMediaPlayer {
    /** where playback stands, in ms */
    fun getCurrentPosition(): Long
}
