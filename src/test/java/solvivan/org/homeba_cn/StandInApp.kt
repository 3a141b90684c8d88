package solvivan.org.homeba_cn

import solvivan.org.homeba_cn.data.DeviceStore
import solvivan.org.homeba_cn.data.net.UrlManager
import standin.StandInServer

/** App pointed at the server stand-in on this machine before it starts. */
class StandInApp : App() {
    override fun onCreate() {
        application = this
        // signed out, as a new install starts: the app's singletons (token, DeviceStore) outlive a test here
        token = ""
        DeviceStore.clear()
        UrlManager.setHosts(listOf(StandInServer.instance.url))
        super.onCreate()
    }
}
