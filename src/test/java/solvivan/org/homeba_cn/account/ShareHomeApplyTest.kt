/*
 * Tests the share-home application reached from the user tab: filling house and owner info and
 * submitting, and sending a returned application again. It also covers uploading photos once
 * approved; the gallery with its folders, selection limits, permissions and rotation; and upload
 * failures. Last come the user's own share-home list with paging, refresh and retry. The state
 * lives in the user record's apply_share_home field: 0 returned, 1 in review, 2 approved for
 * photos, 3 photos in review, as the tests use them. applied() seeds an application and a state
 * before signing in, and photos() files real PNGs and registers them in Media, which the gallery
 * reads.
 */
package solvivan.org.homeba_cn.account

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import solvivan.org.homeba_cn.App
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.event.PicListEvent
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.idleFor
import solvivan.org.homeba_cn.list
import solvivan.org.homeba_cn.openTab
import solvivan.org.homeba_cn.pull
import solvivan.org.homeba_cn.row
import solvivan.org.homeba_cn.rows
import solvivan.org.homeba_cn.scrollToEnd
import solvivan.org.homeba_cn.settle
import solvivan.org.homeba_cn.text
import solvivan.org.homeba_cn.utils.DateFormatter
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.adapter.SxjPicListAdapter
import solvivan.org.homeba_cn.view.fragment.AddHouseInfoFragment
import solvivan.org.homeba_cn.view.fragment.AddOwnerInfoFragment
import solvivan.org.homeba_cn.view.fragment.PicturePreviewFragment
import solvivan.org.homeba_cn.view.fragment.SxjApply2Fragment
import solvivan.org.homeba_cn.view.fragment.SxjApplyFragment
import solvivan.org.homeba_cn.view.fragment.UserShareHomeListFragment
import solvivan.org.homeba_cn.view.fragment.VerifyingFragment
import solvivan.org.homeba_cn.view.widgets.gallery.GalleryActivity
import solvivan.org.homeba_cn.view.widgets.gallery.PicListFragment
import solvivan.org.homeba_cn.waitUntil
import standin.Images
import java.io.File

class ShareHomeApplyTest : AccountTest() {

    /** the device's media store: the photos the test put there, newest first; as Android's, it serves only an app allowed to read storage */
    class Media : ContentProvider() {
        /**
         * The rows are kept newest first, because each insert goes to the front.
         */
        private val rows = ArrayList<ContentValues>()
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            // The id is taken from the size before the add, so the first photo gets id 1 and the
            // second 2; the URI uses the size after the add, which equals that id.
            rows.add(0, ContentValues(values).apply { put(MediaStore.Images.Media._ID, rows.size + 1L) })
            return ContentUris.withAppendedId(uri, rows.size.toLong())
        }
        /**
         * Selection, arguments and sort are ignored, so every query gets all photos newest first,
         * with only the projected columns in projection order and null for any column a row lacks.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            if (context!!.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                throw SecurityException("reading the media store needs READ_EXTERNAL_STORAGE")
            else MatrixCursor(projection).apply { rows.forEach { row -> addRow(projection!!.map { row.get(it) }) } }
        override fun getType(uri: Uri): String? = null
        /**
         * Deletes and updates change nothing and report zero rows.
         */
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /**
     * Opens the home's user tab and taps the row with this id, which is how each flow here is
     * entered.
     */
    private fun mine(row: Int) = home.openTab(R.id.tabUser).view!!.findViewById<View>(row).performClick()

    /**
     * Reads a text view of the latest dialog, such as the confirmation title after a submit.
     */
    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    /**
     * A complete application as the server stores it, with province, city and region ids 5, 6 and
     * 7; a returned application is expected back with these values filled in.
     */
    private val application = JsonObject().apply {
        mapOf("user_id" to 1, "province_id" to 5, "city_id" to 6, "region_id" to 7, "house_area" to 120).forEach { addProperty(it.key, it.value) }
        mapOf("province" to "浙江省", "city" to "杭州市", "region" to "西湖区", "building" to "西溪花园", "house_type" to "三室两厅",
            "into_date" to "2016-05", "description" to "阳光很好", "name" to "小巴", "age" to "80后", "trade" to "设计师",
            "profile" to "喜欢木头").forEach { addProperty(it.key, it.value) }
    }

    /** signed in as a user whose application is in this state */
    private fun applied(state: Int) {
        // The record and the state are set before signIn, so the signed-in user already carries
        // that state.
        server.insert("apply_share_homes", application)
        server.byId("users", 1)!!.addProperty("apply_share_home", state)
        signIn()
    }

    @Test
    fun aNewUserAppliesWithTheHouseAndOwnerInfo() {
        signIn()
        mine(R.id.shareHomeApply)
        assertTrue(top() is SxjApplyFragment)
        // Submitting with neither part filled in is refused at once.
        click(R.id.submit)
        assertEquals("请填写房屋信息", toast())

        click(R.id.houseInfo)
        assertTrue(top() is AddHouseInfoFragment)
        // The city dialog needs the server's city list first, so the tap is repeated until the
        // dialog shows.
        waitUntil { click(R.id.cityChoiceContainer); ShadowDialog.getLatestDialog()?.isShowing == true }
        pick(1, 0, 0)
        assertEquals("浙江省杭州市西湖区", text(R.id.tvCity))
        type(R.id.etBuilding, "西溪花园")
        type(R.id.etHouseType, "三室两厅")
        // Without the area and the move-in date the house form is refused.
        click(R.id.forward)
        assertEquals("请完整填写房屋信息", toast())
        type(R.id.etHouseArea, "120")
        click(R.id.intoDateContainer)
        // The month dialog is confirmed unchanged, so the current year and month become into_date.
        clickInDialog("确定")
        type(R.id.etDesc, "阳光很好")
        click(R.id.forward)
        assertEquals(View.VISIBLE, find<View>(R.id.houseInfoReady).visibility)

        click(R.id.ownerInfo)
        assertTrue(top() is AddOwnerInfoFragment)
        click(R.id.forward)
        // an empty name: the form says so and stays
        assertEquals("! 请输入姓名", find<EditText>(R.id.etName).hint.toString())
        assertTrue(top() is AddOwnerInfoFragment)
        type(R.id.etName, "小巴")
        click(R.id.age)
        // Index 4 of the age wheel is the 80后 the server record later shows.
        pick(4)
        type(R.id.etOccupation, "设计师")
        type(R.id.etDesc, "喜欢木头")
        click(R.id.forward)
        assertEquals(View.VISIBLE, find<View>(R.id.ownerInfoReady).visibility)

        click(R.id.submit)
        // Submitting finishes asynchronously; state 1 marks the application as in review, and the
        // app is back on the home page.
        waitUntil { top() === page && App.getCurrentUser()!!.apply_share_home == 1 }
        assertEquals("申请已提交", dialogText(R.id.tvTitle))
        clickInDialog("确定")
        val sent = server.list("apply_share_homes").single()
        // The typed area 120 comes back as 120.0, and into_date is the first seven characters of
        // today's date, that is yyyy-MM.
        assertEquals(listOf("杭州市", "西湖区", "西溪花园", "120.0", DateFormatter.currentDate().substring(0, 7), "80后", "喜欢木头"),
            listOf("city", "region", "building", "house_area", "into_date", "age", "profile").map { sent[it].asString })
        // in review
        mine(R.id.shareHomeApply)
        assertTrue(top() is VerifyingFragment)
        assertEquals("申请已提交，正在审核", text(R.id.tvTitle))
    }

    @Test
    fun aReturnedApplicationComesBackFilledInAndIsSentAgain() {
        applied(0)
        mine(R.id.shareHomeApply)
        // The stored application loads asynchronously, and both ready marks show once it has
        // filled the two forms.
        waitUntil { find<View>(R.id.houseInfoReady).visibility == View.VISIBLE && find<View>(R.id.ownerInfoReady).visibility == View.VISIBLE }
        click(R.id.houseInfo)
        // The house form shows the stored values: the three place names as one label and the area
        // as 120.
        assertEquals(listOf("浙江省杭州市西湖区", "西溪花园", "120", "2016-05"), listOf(R.id.tvCity, R.id.etBuilding, R.id.etHouseArea, R.id.tvIntoDate).map { text(it) })
        type(R.id.etBuilding, "西溪新苑")
        click(R.id.forward)
        // leaving asks first
        home.onBackPressed()
        // Choosing to go on keeps the apply page instead of leaving it.
        clickInDialog("继续填写")
        assertTrue(top() is SxjApplyFragment)
        click(R.id.submit)
        waitUntil { App.getCurrentUser()!!.apply_share_home == 1 }
        clickInDialog("确定")
        assertEquals("西溪新苑", server.list("apply_share_homes").single()["building"].asString)
        // A resend updates record 1 with PUT instead of creating a second record, so single()
        // still holds.
        assertTrue(server.requests.contains("PUT api/apply_share_homes/1"))
    }

    /** approved: the photo step, its list, and the gallery its add tile opens (up to `max` photos) */
    private fun openGallery(max: Int): RecyclerView {
        val pictures = top().list()
        // The add tile is the last row of the photo list, and the intent it starts must carry max
        // as needs_sum and allow multi-select.
        pictures.row(pictures.adapter!!.itemCount - 1).performClick()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(listOf(max, true), listOf(intent.getIntExtra("needs_sum", 0), intent.getBooleanExtra("needs_multi_select", false)))
        val gallery = start(GalleryActivity::class.java, intent)
        // The wait lets the gallery's photo query finish before its list is read.
        idleFor(300)
        return gallery.findFragment(PicListFragment::class.java)!!.view!!.findViewById(R.id.pics)
    }

    /**
     * Taps the check mark of each given row; row 0 is the camera tile, so photos start at row 1.
     */
    private fun RecyclerView.check(vararg rows: Int) = rows.forEach { row(it).findViewById<View>(R.id.ivCheck).performClick() }

    /**
     * The finish button belongs to the gallery screen two levels above the list.
     */
    private fun RecyclerView.finish() = (parent.parent as View).findViewById<View>(R.id.finish).performClick()

    /**
     * Points uploads at the test server and returns the folder they land in, named after today's
     * date.
     */
    private fun uploadTo(): String {
        shadowOf(App.application.packageManager).getInternalMutablePackageInfo(App.application.packageName)
            .applicationInfo.metaData.putString("com.alibaba.app.oss_endpoint", server.host.replace("127.0.0.1", "localhost"))
        return "uploads/assets/apply_pictures/" + DateFormatter.currentDate() + "/"
    }

    @Test
    fun approvedTheUserUploadsPhotosPickedInTheGalleryForReview() {
        // The returned files are what the uploaded objects are compared with.
        val files = photos("Camera", "Camera", "Camera")
        val dir = uploadTo()
        applied(2)
        mine(R.id.shareHomeApply)
        assertTrue(top() is SxjApply2Fragment)
        val gallery = openGallery(12)
        // Three photos plus the camera tile.
        assertEquals(4, gallery.adapter!!.itemCount)
        gallery.check(1, 2, 3)
        gallery.finish()
        val pictures = top().list()
        // With three photos placed the step shows six rows; removing a photo later leaves five.
        assertEquals(6, pictures.adapter!!.itemCount)
        click(R.id.forward)
        // State 3 means the photos are in review, and it is set only after every upload has
        // finished.
        waitUntil { App.getCurrentUser()!!.apply_share_home == 3 }
        assertTrue(top() === page)
        assertEquals("照片已提交", dialogText(R.id.tvTitle))
        clickInDialog("确定")
        val uploaded = server.list("objects").filter { it["path"].asString.startsWith(dir) }
        // Comparing sets of byte lists matches the uploads to the files in any order.
        assertEquals(files.map { it.readBytes().toList() }.toSet(), uploaded.map { java.util.Base64.getDecoder().decode(it["data"].asString).toList() }.toSet())
        // The application record lists one picture for each upload.
        assertEquals(3, server.byId("apply_share_homes", 1)!!.getAsJsonArray("pictures").size())
        mine(R.id.shareHomeApply)
        assertEquals("照片已提交，正在审核", text(R.id.tvTitle))
    }

    @Test
    fun photosComeFromTheGalleryFoldersAtLeastThreeAndCanBeRemoved() {
        // Three photos are in Camera and one is in 家, so the all-photos entry counts four.
        photos("Camera", "家", "Camera", "Camera")
        applied(2)
        mine(R.id.shareHomeApply)
        var gallery = openGallery(12)
        // the folder 家 holds one photo
        val root = gallery.parent.parent as View
        // The gallery toggle opens the folder list: all photos first, then each folder with its
        // count.
        root.findViewById<View>(R.id.gallery).performClick()
        val folders = root.findViewById<RecyclerView>(R.id.folders)
        assertEquals(listOf("全部图片（4）", "Camera（3）", "家（1）"), (0..2).map { (folders.row(it) as TextView).text.toString() })
        folders.row(2).performClick()
        // The 家 folder shows its one photo plus the camera tile.
        assertEquals(2, gallery.adapter!!.itemCount)
        gallery.check(1)
        gallery.finish()
        click(R.id.forward)
        // One photo is below the minimum of three, so saving is refused.
        assertEquals("请至少上传 3 张照片", toast())

        // With one photo already placed, the add tile's gallery allows 11 of the 12.
        gallery = openGallery(11)
        gallery.check(1, 2)
        gallery.finish()
        val pictures = top().list()
        assertEquals(6, pictures.adapter!!.itemCount)
        // Tapping row 2 previews that photo as the first of the three.
        pictures.row(2).performClick()
        assertTrue(top() is PicturePreviewFragment)
        assertEquals("1/3", text(R.id.title))
        // Deleting from the preview returns to the photo step with one row fewer.
        click(R.id.delete)
        assertTrue(top() is SxjApply2Fragment)
        assertEquals(5, pictures.adapter!!.itemCount)
        // a gallery for the last free place takes one photo only
        openGallery(10)
        // openGallery(10) only checks the intent for the 10 free places; the limit case is then
        // started directly as a gallery for one photo with multi-select on.
        gallery = start(GalleryActivity::class.java, GalleryActivity.createIntent(home, 1, true))
            .findFragment(PicListFragment::class.java)!!.view!!.findViewById(R.id.pics)
        idleFor(300)
        gallery.check(1, 2)
        // The second check is refused with a toast that names the overall cap of 12, and the count
        // stays at (1).
        assertEquals("最多上传 12 张照片", toast())
        assertEquals("(1)", (gallery.parent.parent as View).findViewById<TextView>(R.id.tvSelected).text.toString())
        // at the limit, a photo picked can still be put back
        gallery.check(1)
        assertEquals("(0)", (gallery.parent.parent as View).findViewById<TextView>(R.id.tvSelected).text.toString())
    }

    /**
     * Looks up the photo list in the gallery activity it is given, so after a recreate it finds
     * the list of the new activity.
     */
    private fun pics(gallery: GalleryActivity): RecyclerView =
        gallery.findFragment(PicListFragment::class.java)!!.view!!.findViewById(R.id.pics)

    /** a camera app is there, and the app may use the camera */
    private fun camera() {
        shadowOf(App.application).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(App.application.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
    }

    @Test
    fun aSingleChoiceGalleryDropsAChoiceTheFolderOpenedLacks() {
        photos("Camera", "家", "Camera", "Camera")
        val sent = ArrayList<List<Uri>>()
        // Collects the pictures of each pick posted on the event bus; disposed at the end of the
        // test.
        val picked = EventBus.toObservable(PicListEvent::class.java).subscribe { sent.add(it.pics) }
        // A gallery made with only a count of one is single-choice.
        val gallery = pics(start(GalleryActivity::class.java, GalleryActivity.createIntent(home, 1)))
        idleFor(300)
        val root = gallery.parent.parent as View
        // the last of all photos (Camera), then the folder 家 with its one photo, and that one
        gallery.check(4)
        root.findViewById<View>(R.id.gallery).performClick()
        root.findViewById<RecyclerView>(R.id.folders).row(2).performClick()
        // The earlier pick is not in this folder, so finish stays disabled until a photo here is
        // chosen.
        assertEquals(false, root.findViewById<View>(R.id.tvFinish).isEnabled)
        gallery.check(1)
        gallery.finish()
        // Only the 家 photo is sent, in a single event, so the pick made in the other folder was
        // dropped.
        assertEquals(listOf(listOf(Uri.fromFile(File(App.application.filesDir, "家/IMG_1.png")))), sent)
        picked.dispose()
    }

    @Test
    fun theGalleryReadsPhotosAndOpensTheCameraOnlyWhenAllowedEvenIfTurnedMeanwhile() {
        photos("Camera", "Camera")
        camera()
        // With both denied, the answers Android would give are fed in by hand, using request code
        // 100 for storage and 102 for the camera.
        shadowOf(App.application).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val gallery = launch(GalleryActivity::class.java, GalleryActivity.createIntent(home, 12, true))
        // Android's answers: storage denied; the camera tile, camera denied
        gallery.get().onRequestPermissionsResult(100, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        // Row 0 is the camera tile; with the camera denied, no capture intent may be started.
        pics(gallery.get()).row(0).performClick()
        gallery.get().onRequestPermissionsResult(102, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(gallery.get()).peekNextStartedActivityForResult()?.intent?.action)
        // turned while Android asks again; storage allowed
        gallery.recreate()
        // Granting before the answer lets the recreated activity's query succeed; three rows are
        // the two photos plus the camera tile.
        shadowOf(App.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        gallery.get().onRequestPermissionsResult(100, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        idleFor(300)
        assertEquals(3, pics(gallery.get()).adapter!!.itemCount)
    }

    @Test
    fun aGalleryTurnedBeforeItsPhotosShowOrWhileTheCameraIsOpenGoesOn() {
        photos("Camera", "Camera")
        camera()
        applied(2)
        mine(R.id.shareHomeApply)
        val pictures = top().list()
        pictures.row(pictures.adapter!!.itemCount - 1).performClick()
        // The gallery runs under a controller so that it can be recreated partway through.
        val gallery = launch(GalleryActivity::class.java, shadowOf(home).nextStartedActivity)
        // turned at once, within the moment the photos take to show
        gallery.recreate()
        idleFor(300)
        // Two photos and the camera tile show even though the turn came before the first load
        // finished.
        assertEquals(3, pics(gallery.get()).adapter!!.itemCount)
        pics(gallery.get()).row(0).performClick()
        val camera = shadowOf(gallery.get()).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // turned while the camera app takes the photo
        gallery.recreate()
        // The result goes to the recreated activity, and the captured file must still reach the
        // photo step.
        shadowOf(gallery.get()).receiveResult(camera, Activity.RESULT_OK, null)
        // the photo the camera took is the one the share-home step adds
        assertEquals(listOf(camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment),
            (pictures.adapter as SxjPicListAdapter).pics.map { it.lastPathSegment })
    }

    @Test
    fun aFailedUploadSaysSoAndKeepsThePhotos() {
        photos("Camera", "Camera", "Camera")
        uploadTo()
        applied(2)
        mine(R.id.shareHomeApply)
        openGallery(12).apply { check(1, 2, 3) }.finish()
        val shown = ArrayList<String>()
        // Every text the shared toast view shows is recorded, so the failure message is found even
        // if a later toast replaces it.
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) { shown.add(s.toString()) }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        ToastUtils.mView.findViewById<TextView>(R.id.content).addTextChangedListener(watcher)
        // signed out on the server meanwhile
        server.list("tokens").forEach { server.remove("tokens", it) }
        click(R.id.forward)
        // The upload is refused, so the step stays with its six rows and the server still holds
        // state 2.
        waitUntil { "上传失败" in shown }
        assertTrue(top() is SxjApply2Fragment)
        assertEquals(6, top().list().adapter!!.itemCount)
        assertEquals(2, server.byId("users", 1)!!["apply_share_home"].asInt)
        // Removed so that the shared toast view keeps no listener from this test.
        ToastUtils.mView.findViewById<TextView>(R.id.content).removeTextChangedListener(watcher)
    }

    @Test
    fun anOssThatCantBeReachedSaysTheUploadFailed() {
        photos("Camera", "Camera", "Camera")
        // An endpoint on localhost port 1 is used, where the upload finds no server to reach.
        shadowOf(App.application.packageManager).getInternalMutablePackageInfo(App.application.packageName)
            .applicationInfo.metaData.putString("com.alibaba.app.oss_endpoint", "http://localhost:1")
        applied(2)
        mine(R.id.shareHomeApply)
        openGallery(12).apply { check(1, 2, 3) }.finish()
        click(R.id.forward)
        waitToast("上传失败")
        assertTrue(top() is SxjApply2Fragment)
        assertEquals(6, top().list().adapter!!.itemCount)
    }

    @Test
    fun myShareHomesListTheUsersOwnAndRefresh() {
        // A copy of share home 3 owned by user 2; the list of user 1 must still show only three
        // rows.
        server.insert("share_homes", server.byId("share_homes", 3)!!.deepCopy().apply { addProperty("user_id", 2) })
        signIn()
        mine(R.id.myShareHome)
        assertTrue(top() is UserShareHomeListFragment)
        val list = top().list()
        waitUntil { list.rows().size == 3 }
        assertEquals(listOf("北欧小家", "90㎡ 两室一厅"), listOf(R.id.tvShareHomeTitle, R.id.tvShareHomeSubTitle).map { list.row(0).text(it) })
        list.scrollToEnd()
        // A second scroll to the end must start no new request, because no further page is
        // fetched.
        val asked = server.requests.size
        list.scrollToEnd()
        assertEquals(asked, server.requests.size)
        // A title changed on the server must show in row 0 after a pull to refresh.
        server.byId("share_homes", 1)!!.addProperty("title", "北欧的家")
        list.row(0)
        pull(find(R.id.swipeRefresh))
        waitUntil { list.row(0).text(R.id.tvShareHomeTitle) == "北欧的家" }
    }

    @Test
    fun myShareHomesOfferARetryWhenTheyCannotLoad() {
        signIn()
        // Removing every token makes the server refuse the signed-in user's requests.
        server.list("tokens").forEach { server.remove("tokens", it) }
        mine(R.id.myShareHome)
        // both first requests (the load and the pull it starts) are refused before the user signs in again
        waitUntil { server.requests.count { it == "GET api/account/share_homes" } == 2 && find<View>(R.id.errorView).visibility == View.VISIBLE }
        settle()
        signIn()
        // Retry loads again with the new sign-in, and the error view hides once the three rows
        // arrive.
        click(R.id.tvRetry)
        waitUntil { find<View>(R.id.errorView).visibility == View.GONE && top().list().rows().size == 3 }
    }
}

/** photos on the device, in its media store, one in each of these folders: plain pictures of their own colour */
fun photos(vararg folders: String): List<File> {
    // Storage is granted because Media refuses queries without READ_EXTERNAL_STORAGE.
    shadowOf(App.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    // Registers Media under the media store authority, so the app's image queries reach it.
    Robolectric.setupContentProvider(ShareHomeApplyTest.Media::class.java, MediaStore.AUTHORITY)
    // Each file goes under the app's files dir as folder/IMG_i.png, where i is the argument's
    // position, so 家 at index 1 gives 家/IMG_1.png.
    return folders.mapIndexed { i, folder ->
        File(App.application.filesDir, "$folder/IMG_$i.png").apply {
            parentFile!!.mkdirs()
            // Each picture is 400 by 300 and labelled with its index.
            writeBytes(Images.png("photo $i", 400, 300))
            // Each insert goes through the resolver into Media, newest first, with the file path
            // as DATA and the folder as the bucket name the gallery's folders use.
            App.application.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(MediaStore.Images.Media.DATA, path)
                put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder)
            })
        }
    }
}
