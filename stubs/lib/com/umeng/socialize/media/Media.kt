// Stand-in for Umeng U-Share 6.x (com.umeng.socialize), which no registry serves: only the members this app calls.
// Plain: nothing is sent anywhere, so the contents are not kept.
package com.umeng.socialize.media

import android.content.Context

/** A picture to share, from a resource or an address. */
class UMImage {
    constructor(context: Context, resId: Int)

    constructor(context: Context, imageUrl: String)
}

/** A web page to share. */
class UMWeb(url: String) {
    var title: String? = null
    var description: String? = null

    fun setThumb(thumb: UMImage) {
    }
}
