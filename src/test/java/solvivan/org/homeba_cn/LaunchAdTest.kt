/*
 * Tests of the splash advertisement. Each waits until the splash has requested the splash ads and
 * shown ADFragment with its picture. It then checks that the countdown, the skip button and a tap
 * on the picture each finish the splash and start HomeActivity, and that a tap also passes on the
 * ad's link.
 */
package solvivan.org.homeba_cn

import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.activity.SplashActivity
import solvivan.org.homeba_cn.view.fragment.ADFragment

class LaunchAdTest : StandInTest() {

    private fun adShown(): Pair<SplashActivity, ADFragment> {
        val activity = start(SplashActivity::class.java)
        waitUntil { server.requests.contains("GET api/splashes") }
        // Calling idleFor inside the condition lets the main looper attach the fragment between
        // checks.
        waitUntil { idleFor(100); activity.supportFragmentManager.fragments.any { it is ADFragment } }
        val ad = activity.supportFragmentManager.fragments.first { it is ADFragment } as ADFragment
        // the picture arrives, then the countdown shows on the skip button
        waitUntil { (ad.view!!.findViewById<ImageView>(R.id.ivAd)).drawable != null }
        return activity to ad
    }

    /**
     * Asserts that the next started activity is home and returns its intent for further checks.
     */
    private fun homeIntent(activity: SplashActivity) = shadowOf(activity).nextStartedActivity.also {
        assertEquals(HomeActivity::class.java.name, it.component!!.className)
    }

    @Test
    fun theAdCountsDownThenOpensHome() {
        val (activity, ad) = adShown()
        val jump = ad.view!!.findViewById<TextView>(R.id.jump)
        // The skip button counts down to 1 before the splash finishes.
        waitUntil { jump.text.toString() == "1 跳过" }
        waitUntil(5000) { activity.isFinishing }
        homeIntent(activity)
    }

    @Test
    fun skippingOpensHomeOnceTheCountdownStops() {
        val (activity, ad) = adShown()
        ad.view!!.findViewById<TextView>(R.id.jump).performClick()
        // Skipping finishes the splash at once, without waiting for the countdown.
        assertTrue(activity.isFinishing)
        homeIntent(activity)
        // Android destroys the finished splash; the countdown's end opens nothing more
        destroyStarted()
        // About three seconds of real and looper time, so a countdown still running would have
        // ended.
        repeat(30) { idleFor(100); Thread.sleep(100) }
        // homeIntent already consumed the home start, so anything returned here would be a second
        // start.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun tappingTheAdOpensItsLink() {
        val (activity, ad) = adShown()
        ad.view!!.findViewById<ImageView>(R.id.ivAd).performClick()
        assertTrue(activity.isFinishing)
        // The ad's link reaches home as the url extra, the same extra the notification test sends.
        assertEquals("app-link.example://goods?id=1", homeIntent(activity).getStringExtra("url"))
    }
}
