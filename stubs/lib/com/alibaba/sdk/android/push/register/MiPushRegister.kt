// Stand-in for Aliyun Mobile Push's vendor channels (com.alibaba.sdk.android.push.register), which no registry
// serves: only the members this app calls. Plain: there is no XiaoMi or Huawei channel here, registering does nothing.
package com.alibaba.sdk.android.push.register

import android.content.Context

object MiPushRegister {
    @JvmStatic
    fun register(context: Context, appId: String, appKey: String) {
    }
}

object HuaWeiRegister {
    @JvmStatic
    fun register(context: Context) {
    }
}
