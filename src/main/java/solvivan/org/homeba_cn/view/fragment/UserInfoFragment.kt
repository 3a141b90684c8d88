/*
 * Shows the current user's avatar and nickname, opens the phone, address and nickname screens, and
 * runs the avatar change flow. A bottom sheet offers the camera or the gallery, each first asking
 * for its permission. The chosen picture goes to UCrop for a square JPEG, and the cropped URI is
 * sent to the presenter's uploadAvatar. mPhotoUri carries the camera's output URI from takePicture
 * to onActivityResult. Each UserEvent on the EventBus redraws the avatar and nickname.
 */
package solvivan.org.homeba_cn.view.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.design.widget.BottomSheetDialog
import android.support.v4.app.ActivityCompat
import android.support.v4.content.FileProvider
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import solvivan.org.homeba_cn.App
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.event.UserEvent
import solvivan.org.homeba_cn.data.image.ImageLoader
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.presenter.UserInfoPresenter
import solvivan.org.homeba_cn.utils.LogUtils
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.utils.PriceFormatter
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.UserInfoView
import com.jakewharton.rxbinding2.view.RxView
import com.yalantis.ucrop.UCrop
import com.zhy.autolayout.utils.AutoUtils
import kotlinx.android.synthetic.main.fragment_user_info.*
import java.util.concurrent.TimeUnit

class UserInfoFragment : BaseFragment<HomeActivity, UserInfoPresenter>(), UserInfoView {

    private var mBottomDialog: BottomSheetDialog? = null
    /**
     * Set only in takePicture before the camera starts, and read back when a REQUEST_PHOTO result
     * arrives, since the camera writes to this URI and returns no picture data of its own.
     */
    private var mPhotoUri: Uri? = null
    private val REQUEST_SELECT_PICTURE = 0x01
    private val REQUEST_PHOTO = 0x02

    /**
     * The permission codes follow from 101, so storage read is 101, storage write is 102 and
     * camera is 103; onRequestPermissionsResult matches on them.
     */
    val REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101
    val REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = REQUEST_STORAGE_READ_ACCESS_PERMISSION + 1
    val REQUEST_CAMERA_ACCESS_PERMISSION = REQUEST_STORAGE_WRITE_ACCESS_PERMISSION + 1

    override val resId: Int
        get() = R.layout.fragment_user_info

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Fills the header from the cached user before any click handler can run.
        refreshInfo()
        phoneManagement.setOnClickListener { Navigator.toPhoneManagement(this) }
        addressManagement.setOnClickListener { Navigator.toAddressManagement(this) }
        nickNameContainer.setOnClickListener { Navigator.toNickName(this) }
        title.text = getString(R.string.user_info)

        back.setOnClickListener { back() }
        avatarContainer.setOnClickListener { showDialog() }
    }

    /**
     * Requires a current user: the !! throws if App.getCurrentUser() returns null.
     */
    private fun refreshInfo() {
        //头像
        val user = App.getCurrentUser()
        ImageLoader.display(context, ivAvatar, user!!.avatar)
        // An empty or null nickname leaves tvNickName showing whatever text it already has.
        if (!TextUtils.isEmpty(user.nickname)) {
            tvNickName.text = user.nickname
        }
    }

    private fun showDialog() {
        // Builds a new dialog on every avatar tap, replacing the previous reference.
        mBottomDialog = BottomSheetDialog(mActivity)
        val view = View.inflate(mActivity, R.layout.bottom_dialog_avatar, null)
        AutoUtils.auto(view)
        mBottomDialog?.setContentView(view)
        // throttleFirst lets only the first click in each 500 ms window through, so a double tap
        // starts one camera rather than two; the dialog closes after the action starts.
        RxView.clicks(view.findViewById<TextView>(R.id.tvTakePhoto)).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe { _ ->
            takePicture()
            mBottomDialog?.dismiss()
        }
        RxView.clicks(view.findViewById<TextView>(R.id.tvGallery)).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            pickFromGallery()
            mBottomDialog?.dismiss()
        }
        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener { mBottomDialog?.dismiss() }
        mBottomDialog?.show()

    }

    private fun pickFromGallery() {
        // Without the permission it asks for it with code 101; the gallery opens only after a
        // grant calls this method again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mActivity.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.permission_read_storage_rationale), REQUEST_STORAGE_READ_ACCESS_PERMISSION)
        } else {
            // GET_CONTENT with CATEGORY_OPENABLE asks for any image the picker can open as a
            // stream, and its result comes back as REQUEST_SELECT_PICTURE.
            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_GET_CONTENT
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            startActivityForResult(Intent.createChooser(intent, getString(R.string.label_select_picture)), REQUEST_SELECT_PICTURE)
        }
    }

    private fun takePicture() {
        // Same pattern as the gallery: without permission it asks with code 103 and stops, and a
        // grant calls this method again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            mActivity.requestPermission(Manifest.permission.CAMERA, getString(R.string.permission_access_camera_rationale), REQUEST_CAMERA_ACCESS_PERMISSION)
        } else {

            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // Does nothing when no app handles image capture, so mPhotoUri stays as it was.
            if (intent.resolveActivity(mActivity.packageManager) != null) {
                mPhotoUri = FileProvider.getUriForFile(context, "org.beyondimagine.fileprovider", PriceFormatter.createImageFile())
                // Each activity that can take the capture intent gets read and write access to the
                // FileProvider URI, because it must write the photo into this app's file.
                for (camera in mActivity.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY))
                    mActivity.grantUriPermission(camera.activityInfo.packageName,
                            mPhotoUri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri)
                startActivityForResult(intent, REQUEST_PHOTO)

            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initData() {
        // Each UserEvent, for example after a nickname change or an avatar upload, re-reads the
        // current user; the subscription is handed to addSubscription.
        addSubscription(EventBus.toObservable(UserEvent::class.java).subscribe { refreshInfo() })
    }

    override fun initPresenter(): UserInfoPresenter {
        return UserInfoPresenter(this)
    }


    /**
     * Opens the cropper for a square JPEG of the given picture.
     *
     * @param uri - uri of src picture
     */
    private fun startCropActivity(uri: Uri) {
        // JPEG at quality 80 with white toolbar and status bar; the 1:1 ratio below makes the
        // result square.
        val options = UCrop.Options()
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG)
        options.setCompressionQuality(80)
        options.setToolbarColor(resources.getColor(R.color.white))
        options.setToolbarWidgetColor(resources.getColor(R.color.text_dark))
        options.setStatusBarColor(resources.getColor(R.color.white))

        // The crop output goes to a new file from PriceFormatter.createImageFile(), and
        // start(context, this) returns the result to this fragment as UCrop.REQUEST_CROP.
        UCrop.of(uri, Uri.fromFile(PriceFormatter.createImageFile()))
                .withAspectRatio(1f, 1f)
                .withOptions(options)
                .start(context, this)
    }

    private fun handleCropResult(result: Intent) {
        val resultUri = UCrop.getOutput(result)
        if (resultUri != null) {
            // Hands the cropped file's URI to the presenter, which does the upload.
            mPresenter.uploadAvatar("", resultUri)
        } else {
            ToastUtils.toast(R.string.toast_cannot_retrieve_cropped_image)
        }
    }

    private fun handleCropError(result: Intent) {
        // Logs the error and shows its message, or a generic text if the error or its message is
        // missing.
        val cropError = UCrop.getError(result)
        if (cropError != null) {
            LogUtils.error("handleCropError: $cropError")
            ToastUtils.toast(cropError.message ?: getString(R.string.toast_unexpected_error))
        } else {
            ToastUtils.toast(R.string.toast_unexpected_error)
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_STORAGE_READ_ACCESS_PERMISSION) {
            // Only a grant of the first requested permission retries the action; a denial or an
            // empty result array does nothing.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickFromGallery()
            }
        } else if (requestCode == REQUEST_CAMERA_ACCESS_PERMISSION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture()
            }
        } else {
            // Codes this fragment does not own, including 102, go to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.info(this.javaClass.simpleName + " onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode)
        // Only RESULT_OK is routed here: gallery results go to the cropper, crop results go to
        // upload, and camera results crop the file saved at mPhotoUri.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_SELECT_PICTURE) {
                val selectedUri = data?.data
                if (selectedUri != null) {
                    startCropActivity(selectedUri)
                } else {
                    ToastUtils.toast(R.string.toast_cannot_retrieve_selected_image)
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // A successful crop is expected to carry its data Intent; the !! throws if it is
                // null.
                handleCropResult(data!!)
            } else if (requestCode == REQUEST_PHOTO) {
                if (mPhotoUri != null) {
                    startCropActivity(mPhotoUri!!)
                } else {
                    ToastUtils.toast(R.string.toast_cannot_retrieve_selected_image)
                }
            }
        }
        // Checked apart from the request code, so any result with UCrop.RESULT_ERROR is treated as
        // a crop failure.
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data!!)
        }
    }


}
