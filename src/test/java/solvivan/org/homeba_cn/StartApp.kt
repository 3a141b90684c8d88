package solvivan.org.homeba_cn

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.support.v7.app.AlertDialog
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
import org.robolectric.shadows.ShadowDialog
import com.yalantis.ucrop.UCrop
import solvivan.org.homeba_cn.account.photos
import solvivan.org.homeba_cn.common.SCHEMA
import solvivan.org.homeba_cn.data.net.DataManager
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.view.base.SupportFragment
import solvivan.org.homeba_cn.view.fragment.OrdersFragment
import solvivan.org.homeba_cn.view.fragment.PayOrderFragment
import solvivan.org.homeba_cn.view.fragment.UserFragment
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.activity.SplashActivity
import solvivan.org.homeba_cn.view.fragment.ADFragment
import solvivan.org.homeba_cn.view.widgets.gallery.GalleryActivity
import solvivan.org.homeba_cn.view.widgets.gallery.PicListFragment
import standin.StandInServer
import java.io.File

/**
 * The start: runs the app under Robolectric against the server stand-in, as Android would launch it, and shows
 * each screen it reaches (printed, and saved as PNG under target/screens/). Run it with the README's command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * Relative to the directory the run starts in.
     */
    private val dir = File("target/screens").apply { mkdirs() }
    /**
     * Numbers the PNGs in the order the screens are shown.
     */
    private var count = 0

    @Test
    fun start() {
        println("server stand-in: ${StandInServer.instance.url}")
        // a cold JVM's first request outlasts the splash's 1.5 s; Android would have shown the splash long before
        ServiceGenerator.configService().splash().blockingFirst()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        show("splash", splash)
        // The ad fragment shows first; the skip button appears once its countdown has started.
        waitUntil { idleFor(100); splash.supportFragmentManager.fragments.any { it is ADFragment && it.isVisible } }
        waitUntil { idleFor(100); (splash.supportFragmentManager.fragments.first { it is ADFragment }.view!!
            .findViewById<View>(R.id.jump)).visibility == View.VISIBLE }
        show("ad", splash)
        // Long enough for the ad to run out and the splash to finish.
        waitUntil(10000) { splash.isFinishing }
        val next = shadowOf(splash).nextStartedActivity ?: throw AssertionError("the splash opened no screen")
        // Built from the splash's intent, so home gets any extras it carries.
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        // A single idle pass, so home is shown as it first lays out.
        waitUntil { idleFor(100); true }
        show("home", home)
        // each tab, opened as a user would, once its list has come
        for ((tab, name) in listOf(R.id.tabDiscovery to "discovery", R.id.tabGoods to "goods",
                R.id.tabShareHome to "share-homes", R.id.tabUser to "mine")) {
            home.findViewById<View>(tab).performClick()
            // listShown is true once the visible tab has more than one item, or has no list.
            waitUntil { idleFor(100); listShown(home) }
            // pictures load on Glide's threads, in real time
            repeat(20) { idleFor(50); Thread.sleep(50) }
            show(name, home)
        }
        // signing in as a user would: the mine tab's header asks for it, with the SMS code the stand-in sent
        home.findViewById<View>(R.id.userHeader).performClick()
        show("sign-in", home)
        fun find(id: Int) = top(home).view!!.findViewById<View>(id)
        (find(R.id.etPhone) as TextView).text = "13800000000"
        find(R.id.tvGetCode).performClick()
        waitUntil { idleFor(100); StandInServer.instance.list("codes").isNotEmpty() }
        (find(R.id.etCode) as TextView).text = StandInServer.instance.list("codes").last()["code"].asString
        find(R.id.ivGo).performClick()
        // Signed in, and back on the mine tab.
        waitUntil { idleFor(100); App.isOnLine() && top(home) is UserFragment }
        // the screens the app's links open (feed cards, messages, notifications), then the mine tab's rows
        for (link in listOf("goods?id=1", "goods_list?id=1", "scenes", "scene?id=1", "magazine?id=1",
                "share_home?id=1", "messages", "new_gift")) {
            // Each link opens from the top fragment, as a tap inside that screen would.
            Navigator.openUrlSchema(top(home), "$SCHEMA://$link")
            // open() goes back afterwards, so every link starts from the same screen.
            open(link, home)
        }
        for ((row, name) in listOf(R.id.userHeader to "profile", R.id.myOrders to "orders", R.id.myCoupons to "coupons",
                R.id.goodsCollections to "liked-goods", R.id.sceneCollection to "liked-scenes",
                R.id.shareHomeCollection to "liked-share-homes", R.id.magazineCollection to "liked-magazines",
                R.id.myShareHome to "my-share-homes", R.id.shareHomeApply to "share-home-apply", R.id.setting to "settings")) {
            home.findViewById<View>(row).performClick()
            open(name, home)
        }
        // 个人资料, from the settings: an avatar picked in the gallery and cropped (uCrop answers with the photo), sent to
        // OSS (the stand-in takes it) and shown
        val photos = photos("Camera", "Camera", "Camera")
        // The OSS endpoint comes from the app's metadata, so it is set before the upload starts.
        shadowOf(home.packageManager).getInternalMutablePackageInfo(home.packageName).applicationInfo.metaData
            .putString("com.alibaba.app.oss_endpoint", StandInServer.instance.host.replace("127.0.0.1", "localhost"))
        home.findViewById<View>(R.id.setting).performClick()
        find(R.id.userProfile).performClick()
        find(R.id.avatarContainer).performClick()
        // The gallery choice; its result is handed back with the first photo.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvGallery).performClick()
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(photos[0])))
        // The app then asks uCrop to crop; its output file is filled with the photo as if cropped.
        val crop = shadowOf(home).nextStartedActivityForResult.intent
        val cropped = crop.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
        // Overwrites, since the output file may already exist.
        photos[0].copyTo(File(cropped.path!!), true)
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped))
        waitUntil { idleFor(100); StandInServer.instance.list("objects").any { it["path"].asString.startsWith("uploads/assets/users/") } }
        open("profile-avatar", home)
        home.onBackPressed()
        // the share-home photo step, once the application is approved: photos picked in the gallery, one previewed
        StandInServer.instance.byId("users", 1)!!.addProperty("apply_share_home", 2)
        // The app only learns the new state by fetching the user, so its own copy is waited on.
        DataManager.fetchUserInfo()
        waitUntil { idleFor(100); App.getCurrentUser()!!.apply_share_home == 2 }
        home.findViewById<View>(R.id.shareHomeApply).performClick()
        val pictures = top(home).list()
        // The last tile opens the gallery.
        pictures.row(pictures.adapter!!.itemCount - 1).performClick()
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val tiles = gallery.findFragment(PicListFragment::class.java)!!.view!!.findViewById<RecyclerView>(R.id.pics)
        // The gallery lists one tile more than the photos, and tile 0 is not a photo, hence it + 1
        // below.
        waitUntil { idleFor(100); tiles.adapter!!.itemCount == photos.size + 1 }
        settle()
        show("gallery", gallery)
        photos.indices.forEach { tiles.row(it + 1).findViewById<View>(R.id.ivCheck).performClick() }
        gallery.findViewById<View>(R.id.finish).performClick()
        settle()
        show("share-home-photos", home)
        pictures.row(2).performClick()
        open("photo-preview", home)
        // leaving the step asks first: give up
        home.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle()
        // the cart checked out, and its payment, which the Ping++ stand-in answers unpaid
        home.findViewById<View>(R.id.tabGoods).performClick()
        top(home).view!!.findViewById<View>(R.id.shoppingCart).performClick()
        settle()
        show("cart", home)
        // findViewById returns the first match, so only the first cart item is selected.
        top(home).view!!.findViewById<View>(R.id.ivCartSelect).performClick()
        find(R.id.actionBuy).performClick()
        settle()
        show("confirm-order", home)
        find(R.id.submitOrder).performClick()
        waitUntil { idleFor(100); top(home) is PayOrderFragment }
        show("pay", home)
        find(R.id.tvActionPay).performClick()
        // Even unpaid, payment ends on the orders list.
        waitUntil { idleFor(100); top(home) is OrdersFragment }
        show("after-payment", home)
    }

    /**
     * Falls back to the home's current tab when no screen is stacked over it.
     */
    private fun top(home: HomeActivity) = SupportFragment.topFragment(home.supportFragmentManager) ?: home.getActivityContext()

    /** shows the screen just opened, once its requests have been answered, and goes back */
    private fun open(name: String, activity: FragmentActivity) {
        settle()
        show(name, activity)
        activity.onBackPressed()
        settle()
    }

    private fun listShown(activity: FragmentActivity): Boolean {
        // userVisibleHint picks the chosen tab out of the visible fragments.
        val tab = activity.supportFragmentManager.fragments.first { it.userVisibleHint && it.isVisible }
        // A tab without a list counts as shown.
        val list = tab.view!!.findViewById<RecyclerView>(R.id.recyclerView) ?: return true
        // Needs more than one item; a single item is not taken as loaded.
        return (list.adapter?.itemCount ?: 0) > 1
    }

    private fun show(name: String, activity: Activity) {
        val root = activity.window.decorView
        val fragments = (activity as? FragmentActivity)?.supportFragmentManager?.fragments
            ?.filter { it.isVisible }?.joinToString { it.javaClass.simpleName } ?: ""
        println("== ${activity.javaClass.simpleName} [$fragments]")
        texts(root).forEach { println("   $it") }
        // Sized to the laid-out window; a zero width or height would make createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // pictures fade in from the first frame that draws them (Glide's crossfade): draw, let it end, draw again
        root.draw(Canvas(bitmap))
        idleFor(500)
        root.draw(Canvas(bitmap))
        // 01-splash.png, 02-ad.png, …: the counter keeps the files in order.
        val file = File(dir, "%02d-%s.png".format(++count, name))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   -> ${file.path}")
    }

    private fun texts(view: View): List<String> = when {
        // Hidden or off-screen views give no text, so only what is on screen is printed.
        view.visibility != View.VISIBLE || !view.getGlobalVisibleRect(Rect()) -> emptyList()
        // Blank texts are left out.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
