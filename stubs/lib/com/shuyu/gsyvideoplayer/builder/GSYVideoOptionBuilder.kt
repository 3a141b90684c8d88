// Stand-in for GSYVideoPlayer 2.x (com.shuyu.gsyvideoplayer), which no registry serves: only the members this app calls.
// Plain: the app only creates builders; its players are set up through GSYVideoPlayer's own members.
package com.shuyu.gsyvideoplayer.builder

class GSYVideoOptionBuilder
