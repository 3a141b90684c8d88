// Stand-in for GSYVideoPlayer 2.x (com.shuyu.gsyvideoplayer), which no registry serves: only the members this app calls.
package com.shuyu.gsyvideoplayer.video

import android.content.Context
import android.util.AttributeSet
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer

open class StandardGSYVideoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    GSYVideoPlayer(context, attrs) {

    companion object {
        /** Leaves full screen if a player is in it; plain: no player goes full screen here, so it answers false. */
        @JvmStatic
        fun backFromWindowFull(context: Context?): Boolean = false
    }
}
