package solvivan.org.homeba_cn

import android.content.Intent
import android.support.v4.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import solvivan.org.homeba_cn.data.domain.Splash
import solvivan.org.homeba_cn.data.net.DataManager
import solvivan.org.homeba_cn.data.net.UrlManager
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.activity.SplashActivity
import solvivan.org.homeba_cn.view.fragment.ADFragment

class LaunchTest : StandInTest() {

    private fun launch(): SplashActivity {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitUntil { server.requests.contains("GET api/splashes") }
        return activity
    }

    /**
     * Null unless an ADFragment is both attached and visible, so an attached but hidden ad counts
     * as none.
     */
    private fun ad(activity: FragmentActivity) =
        activity.supportFragmentManager.fragments.firstOrNull { it is ADFragment && it.isVisible }

    private fun startedHome(activity: SplashActivity): Intent? {
        // A null result means nothing was started; otherwise the started screen must be
        // HomeActivity, so a non-null result means the home opened.
        val next = shadowOf(activity).nextStartedActivity ?: return null
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        return next
    }

    @Test
    fun launchShowsTheAdAfterTheSplashAndCachesIt() {
        val activity = launch()
        waitUntil { DataManager.deSerilize<Splash>("splash") != null }
        // The clock moves on 1000 ms, short of the splash's time, so no ad may show yet; the next
        // 600 ms brings it to 1600 ms.
        idleFor(1000)
        assertNull("the splash stays at least 1.5 s", ad(activity))
        idleFor(600)
        assertTrue(ad(activity) != null)
        assertEquals(server.host + "img/splash.png", DataManager.deSerilize<Splash>("splash")!!.picture)
    }

    @Test
    fun launchWithoutAnAdOpensHome() {
        server.db.remove("splash")
        val activity = launch()
        // Each round moves the clock on 100 ms so that delayed posts run until the splash
        // finishes.
        waitUntil { idleFor(100); activity.isFinishing }
        assertTrue(startedHome(activity) != null)
        assertNull(ad(activity))
    }

    @Test
    fun launchOpensHomeWhenTheServerFails() {
        UrlManager.setHosts(listOf("http://127.0.0.1:1/api/"))
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitUntil { idleFor(100); activity.isFinishing }
        assertTrue(startedHome(activity) != null)
    }

    @Test
    fun theCachedAdIsShownWhenTheServerHasNoneNow() {
        // The cache is seeded before launch with a picture unlike any on the server, shown for 1
        // second.
        DataManager.serilize(Splash().apply { picture = server.host + "img/old.png"; show_second = 1 }, "splash")
        server.db.remove("splash")
        val activity = launch()
        idleFor(1600)
        assertTrue(ad(activity) != null)
        // The server was still asked, even though the ad came from the cache.
        assertFalse(server.requests.isEmpty())
    }
}
