package solvivan.org.homeba_cn

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.activity.SplashActivity
import solvivan.org.homeba_cn.view.fragment.ADFragment
import standin.StandInServer
import java.io.File

/**
 * The start: runs the app under Robolectric against the server stand-in, as Android would launch it, and shows
 * each screen it reaches (printed, and saved as PNG under target/screens/). Run it with the README's command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val dir = File("target/screens").apply { mkdirs() }
    private var count = 0

    @Test
    fun start() {
        println("server stand-in: ${StandInServer.instance.url}")
        // a cold JVM's first request outlasts the splash's 1.5 s; Android would have shown the splash long before
        ServiceGenerator.configService().splash().blockingFirst()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        show("splash", splash)
        waitUntil { idleFor(100); splash.supportFragmentManager.fragments.any { it is ADFragment && it.isVisible } }
        waitUntil { idleFor(100); (splash.supportFragmentManager.fragments.first { it is ADFragment }.view!!
            .findViewById<View>(R.id.jump)).visibility == View.VISIBLE }
        show("ad", splash)
        waitUntil(10000) { splash.isFinishing }
        val next = shadowOf(splash).nextStartedActivity ?: throw AssertionError("the splash opened no screen")
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        waitUntil { idleFor(100); true }
        show("home", home)
        // each tab, opened as a user would, once its list has come
        for ((tab, name) in listOf(R.id.tabDiscovery to "discovery", R.id.tabGoods to "goods",
                R.id.tabShareHome to "share-homes", R.id.tabUser to "mine")) {
            home.findViewById<View>(tab).performClick()
            waitUntil { idleFor(100); listShown(home) }
            // pictures load on Glide's threads, in real time
            repeat(20) { idleFor(50); Thread.sleep(50) }
            show(name, home)
        }
    }

    private fun listShown(activity: FragmentActivity): Boolean {
        val tab = activity.supportFragmentManager.fragments.first { it.userVisibleHint && it.isVisible }
        val list = tab.view!!.findViewById<RecyclerView>(R.id.recyclerView) ?: return true
        return (list.adapter?.itemCount ?: 0) > 1
    }

    private fun show(name: String, activity: Activity) {
        val root = activity.window.decorView
        val fragments = (activity as? FragmentActivity)?.supportFragmentManager?.fragments
            ?.filter { it.isVisible }?.joinToString { it.javaClass.simpleName } ?: ""
        println("== ${activity.javaClass.simpleName} [$fragments]")
        texts(root).forEach { println("   $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // pictures fade in from the first frame that draws them (Glide's crossfade): draw, let it end, draw again
        root.draw(Canvas(bitmap))
        idleFor(500)
        root.draw(Canvas(bitmap))
        val file = File(dir, "%02d-%s.png".format(++count, name))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   -> ${file.path}")
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE || !view.getGlobalVisibleRect(Rect()) -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
