// Stand-in for Umeng U-Share 6.x (com.umeng.socialize), which no registry serves: only the members this app calls.
// The platforms are constants of a class, not of an enum, so that the app's `when (platform)` without an else
// branch (ShareUtils.getPlatformString) still compiles under Kotlin 1.7, which wants such a `when` on an enum exhaustive.
package com.umeng.socialize.bean

class SHARE_MEDIA private constructor(val name: String) {
    override fun toString() = name

    companion object {
        @JvmField
        val WEIXIN = SHARE_MEDIA("WEIXIN")

        @JvmField
        val WEIXIN_CIRCLE = SHARE_MEDIA("WEIXIN_CIRCLE")

        @JvmField
        val SINA = SHARE_MEDIA("SINA")

        @JvmField
        val QQ = SHARE_MEDIA("QQ")
    }
}
