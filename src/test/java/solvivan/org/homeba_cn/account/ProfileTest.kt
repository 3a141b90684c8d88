/*
 * Exercises a signed-in user's profile pages against the test server. It covers renaming from the
 * info page, the storage-permission rationale before the gallery, and picking and cropping an
 * avatar. It also covers the full profile form with birthday, trade, city and a camera photo sent
 * to object storage. Picture flows take the activity the app started and answer it, with crop()
 * playing uCrop's part. Uploads are checked by finding the stored object whose host plus path
 * equals the avatar URL and comparing its base64-decoded data with the cropped bytes.
 */
package solvivan.org.homeba_cn.account

import android.Manifest
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.MediaStore
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import solvivan.org.homeba_cn.App
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.view.fragment.RenameFragment
import solvivan.org.homeba_cn.view.fragment.UserInfoFragment
import solvivan.org.homeba_cn.waitUntil
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class ProfileTest : AccountTest() {
    /**
     * Every upload check in these tests compares the stored object's bytes with this picture.
     */
    private val picture = "cropped avatar".toByteArray()

    /** uCrop's activity writes the square picture to its output and answers with it */
    private fun crop() {
        // The cropper is expected as the next activity the app starts once a picture has been
        // chosen.
        val crop = started()
        assertEquals(UCropActivity::class.java.name, crop.component!!.className)
        val out = crop.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
        // Writing the bytes to the output path the app chose makes that file the cropped picture
        // the app goes on to upload.
        File(out.path!!).writeBytes(picture)
        answer(crop, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out))
    }

    /**
     * first throws NoSuchElementException when no stored object's full URL matches, so a missing
     * upload fails the test here.
     */
    private fun objectAt(url: String) = server.list("objects").first { server.host + it["path"].asString == url }

    @Test
    fun theNicknameIsRenamedFromMyInfo() {
        signIn()
        Navigator.toUserInfo(page)
        assertEquals("小巴", text(R.id.tvNickName))
        click(R.id.nickNameContainer)
        assertTrue(top() is RenameFragment)
        // An empty nickname is refused with a toast that is already there when the next line reads
        // it.
        type(R.id.etNickName, "")
        click(R.id.forward)
        assertEquals("输入不能为空", toast())
        // refused by the server: the page stays
        type(R.id.etNickName, " ")
        click(R.id.forward)
        waitToast("昵称不能为空")
        assertTrue(top() is RenameFragment)
        type(R.id.etNickName, "大巴")
        click(R.id.forward)
        // The rename finishes asynchronously, so the test waits for both the return to the info
        // page and the new label.
        waitUntil { top() is UserInfoFragment && text(R.id.tvNickName) == "大巴" }
        assertEquals("大巴", server.byId("users", 1)!!["nickname"].asString)
    }

    @Test
    fun aPermissionRefusedBeforeIsExplainedThenAskedFor() {
        // When Android reports that a rationale should be shown, the app confirms in a dialog
        // before asking for the permission.
        shadowOf(App.application.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true)
        signIn()
        Navigator.toUserInfo(page)
        click(R.id.avatarContainer)
        clickInDialog("从相册选择")
        clickInDialog("确定")
        // The request follows the confirmation asynchronously, so the test waits for it and then
        // checks that storage alone was asked for.
        waitUntil { shadowOf(home).lastRequestedPermission != null }
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), shadowOf(home).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun anAvatarFromTheGalleryIsCroppedAndUploaded() {
        // Granted beforehand, so choosing the gallery opens the picker at once with no rationale
        // or request.
        shadowOf(App.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        signIn()
        Navigator.toUserInfo(page)
        click(R.id.avatarContainer)
        clickInDialog("从相册选择")
        val gallery = started()
        // The gallery is opened as a chooser, and the intent it wraps asks for content.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        // Answering with a file URI in the cache dir leads the app on to the cropper.
        answer(gallery, Intent().setData(Uri.fromFile(File(App.application.cacheDir, "picked.jpg"))))
        crop()
        // The avatar stops being the default image only after the upload and the profile update
        // have both finished.
        waitUntil { App.getCurrentUser()!!.avatar != server.host + "img/avatar.png" }
        assertArrayEquals(picture, java.util.Base64.getDecoder().decode(objectAt(App.getCurrentUser()!!.avatar!!)["data"].asString))
    }

    @Test
    fun theProfileKeepsBirthdayTradeCityAndAPhotoUploadedToOss() {
        shadowOf(App.application.packageManager).getInternalMutablePackageInfo(App.application.packageName)
            .applicationInfo.metaData.putString("com.alibaba.app.oss_endpoint", server.host.replace("127.0.0.1", "localhost"))
        shadowOf(App.application).grantPermissions(Manifest.permission.CAMERA)
        // Registering an activity for the capture intent gives the app a camera app to resolve
        // when it takes a photo.
        shadowOf(App.application.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
        signIn()
        Navigator.toUserProfile(page)
        assertEquals("设计师", text(R.id.etOccupation))
        assertEquals("上海市", text(R.id.tvCity))
        type(R.id.etNickName, "")
        click(R.id.forward)
        assertEquals("请输入昵称", toast())
        type(R.id.etNickName, "小巴")

        click(R.id.birthdayChoiceContainer)
        clickInDialog("确定")
        // The date dialog is confirmed unchanged, so the birthday is today's date in the
        // yyyy-MM-dd form the field shows.
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        assertEquals(today, text(R.id.tvBirth))
        type(R.id.etOccupation, "摄影师")
        // The city picker needs the server's city list, so the test waits for that request and
        // then retries the tap until the dialog shows.
        waitUntil { server.requests.contains("GET api/cities") }
        waitUntil { click(R.id.cityChoiceContainer); ShadowDialog.getLatestDialog()?.isShowing == true }
        // Wheel indices 1, 0, 1 give the Hangzhou district the label shows; the server later
        // stores it as city id 6.
        pick(1, 0, 1)
        assertEquals("浙江省杭州市上城区", text(R.id.tvCity))

        click(R.id.avatarContainer)
        clickInDialog("拍照")
        val camera = started()
        val photo = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The capture output has to go through the app's file provider authority.
        assertEquals("org.beyondimagine.fileprovider", photo.authority)
        // A camera that wrote to EXTRA_OUTPUT answers with no data, and the app then crops that
        // file.
        answer(camera, null)
        crop()
        // saving asks for a picture until the photo is on OSS
        waitUntil { ShadowToast.reset(); click(R.id.forward); toast() == null }
        waitUntil { top() === page && App.getCurrentUser()!!.city == "杭州市" }
        val me = server.byId("users", 1)!!
        assertEquals(today, me["birthday"].asString)
        assertEquals("摄影师", me["trade"].asString)
        // 6 is the server's id for the city picked above.
        assertEquals(6, me["city_id"].asInt)
        assertTrue(me["avatar"].asString.startsWith(server.host + "uploads/assets/users/"))
        assertArrayEquals(picture, java.util.Base64.getDecoder().decode(objectAt(me["avatar"].asString)["data"].asString))
        // saved again without a new photo, the avatar the app sends back stays as it was
        val avatar = me["avatar"].asString
        Navigator.toUserProfile(page)
        click(R.id.forward)
        waitUntil { top() === page }
        // The second save must leave the stored avatar URL untouched.
        assertEquals(avatar, server.byId("users", 1)!!["avatar"].asString)
    }
}
