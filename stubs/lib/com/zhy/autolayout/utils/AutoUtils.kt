// Stand-in for AutoLayout 1.4.5 (com.zhy.autolayout), which no registry serves: only the members this app calls.
// Plain: the screen-size scaling of that library is not rebuilt, views keep the sizes their layouts give them.
package com.zhy.autolayout.utils

import android.view.View

object AutoUtils {
    @JvmStatic
    fun auto(view: View?) {
    }

    @JvmStatic
    fun autoSize(view: View?) {
    }
}
