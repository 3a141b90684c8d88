package solvivan.org.homeba_cn

import android.app.Activity
import android.content.Intent
import android.support.v4.content.FileProvider
import android.util.SparseArray
import com.bumptech.glide.Glide
import com.bumptech.glide.manager.RequestManagerRetriever
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import solvivan.org.homeba_cn.common.FragmentFactory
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
        // answers to an earlier test's requests, still on their way, land before this test's screens listen
        repeat(5) { idleFor(0); Thread.sleep(20) }
        // Reset after the drain, so stale requests are not left in this test's log.
        server.reset()
        // A test may have pointed the hosts at an unreachable address; this puts them back.
        UrlManager.setHosts(listOf(server.url))
        // tearDown is not public; the retriever's cached application manager is dropped too, so it
        // is rebuilt for this test's app.
        Glide::class.java.getDeclaredMethod("tearDown").apply { isAccessible = true }.invoke(null)
        RequestManagerRetriever::class.java.getDeclaredField("applicationManager")
            .apply { isAccessible = true }.set(RequestManagerRetriever.get(), null)
        // FileProvider keeps the folders of the first test's app, whose data folder each test makes anew
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // signed out; FragmentFactory's tabs belonged to an earlier test's HomeActivity
        App.signOut()
        (FragmentFactory::class.java.getDeclaredField("arr").apply { isAccessible = true }.get(null) as SparseArray<*>).clear()
    }

    /**
     * Every activity from launch, so the teardown can destroy those still running.
     */
    private val started = ArrayList<ActivityController<*>>()

    /** starts an activity as Android would; it is destroyed when the test ends (its bus subscriptions with it) */
    protected fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).also { started.add(it) }.setup()

    protected fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T = launch(type, intent).get()

    @After
    fun destroyStarted() {
        // A test may destroy its own activities first; those are skipped.
        started.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
    }

    /** signs in as a seed user of the stand-in, as a finished sign-in leaves the app */
    protected fun signIn(userId: Int = 1) {
        App.token = server.issueToken(userId)
        App.setCurrentUser(server.gson.fromJson(server.byId("users", userId), User::class.java))
    }
}
