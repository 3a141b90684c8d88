package solvivan.org.homeba_cn

import com.bumptech.glide.Glide
import com.bumptech.glide.manager.RequestManagerRetriever
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import solvivan.org.homeba_cn.data.domain.User
import solvivan.org.homeba_cn.data.net.UrlManager
import standin.StandInServer

/**
 * Tests of the app against the server stand-in. Robolectric keeps singletons between tests of one run, where
 * Android would start a new process: the stand-in's state and Glide start anew for each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class StandInTest {
    protected val server = StandInServer.instance

    @Before
    fun startAnew() {
        server.reset()
        UrlManager.setHosts(listOf(server.url))
        Glide::class.java.getDeclaredMethod("tearDown").apply { isAccessible = true }.invoke(null)
        RequestManagerRetriever::class.java.getDeclaredField("applicationManager")
            .apply { isAccessible = true }.set(RequestManagerRetriever.get(), null)
    }

    /** signs in as a seed user of the stand-in, as a finished sign-in leaves the app */
    protected fun signIn(userId: Int = 1) {
        App.token = server.issueToken(userId)
        App.setCurrentUser(server.gson.fromJson(server.byId("users", userId), User::class.java))
    }
}
