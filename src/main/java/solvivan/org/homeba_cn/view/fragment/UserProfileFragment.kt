/*
 * Lets the signed-in user edit their profile (nickname, avatar, birthday, occupation and city) and
 * saves it through UserProfilePresenter.updateUserInfo. Fields are prefilled from
 * App.getCurrentUser(). A new avatar goes from the bottom sheet to the camera or gallery, asking
 * for runtime permission first when needed, then through onActivityResult to a square UCrop crop.
 * The presenter uploads the cropped file, and uploadAvatarSuccess puts the returned key into
 * mAvatar. City data loads in the background in initData, and the city picker opens only after
 * that load's callback sets isCityPickerDataPrepared.
 */
package solvivan.org.homeba_cn.view.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.design.widget.BottomSheetDialog
import android.support.v4.app.ActivityCompat
import android.support.v4.content.FileProvider
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import solvivan.org.homeba_cn.App
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Area
import solvivan.org.homeba_cn.data.domain.City
import solvivan.org.homeba_cn.data.domain.Province
import solvivan.org.homeba_cn.data.image.ImageLoader
import solvivan.org.homeba_cn.data.net.DataManager
import solvivan.org.homeba_cn.presenter.UserProfilePresenter
import solvivan.org.homeba_cn.utils.DateFormatter
import solvivan.org.homeba_cn.utils.LogUtils
import solvivan.org.homeba_cn.utils.PriceFormatter
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.UserProfileView
import com.bigkoo.pickerview.OptionsPickerView
import com.bigkoo.pickerview.TimePickerView
import com.yalantis.ucrop.UCrop
import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates

class UserProfileFragment : BaseFragment<HomeActivity, UserProfilePresenter>(), UserProfileView {

    /**
     * Content URI handed to the camera as EXTRA_OUTPUT; for REQUEST_PHOTO the capture is read back
     * from this field, not from the returned intent.
     */
    private var mPhotoUri: Uri? = null
    /**
     * Avatar value sent on save: starts as the user's current avatar, is cleared when a cropped
     * image starts uploading, and becomes the object key once uploadAvatarSuccess runs.
     */
    private var mAvatar: String? = null
    /**
     * Request codes for startActivityForResult, told apart in onActivityResult alongside
     * UCrop.REQUEST_CROP.
     */
    private val REQUEST_SELECT_PICTURE = 1
    private val REQUEST_PHOTO = 2

    /**
     * Last picked date as yyyy-MM-dd; save reads tvBirth's text instead, which also holds the
     * prefilled birthday.
     */
    private var birthday: String? = null

    /**
     * The read-storage code and the camera code (103) are matched in onRequestPermissionsResult to
     * retry the action that needed the permission.
     */
    val REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101
    val REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 102
    val REQUEST_CAMERA_ACCESS_PERMISSION = 103
    /**
     * Set only by the initData callback; until then city taps do nothing, so the picker never
     * reads the unset lists below.
     */
    private var isCityPickerDataPrepared = false

    /**
     * The only part of the city choice sent on save: prefilled from user.city_id, then replaced by
     * the id of the picker's middle column.
     */
    private var cityId = 0
    private var province: Province? = null
    private var area: Area? = null

    /**
     * The bottom sheet is recreated on each avatar tap, while both pickers are built once and
     * reused.
     */
    private var mBottomDialog: BottomSheetDialog? = null
    private var pvCity: OptionsPickerView<Any>? = null
    private var pvTime: TimePickerView? = null

    /**
     * Reading these before initData assigns them throws IllegalStateException. options2Items[i]
     * holds the cities of province i, and options3Items[i][j] holds the areas of city j in
     * province i.
     */
    private var options1Items by Delegates.notNull<ArrayList<Province>>()
    private var options2Items by Delegates.notNull<ArrayList<ArrayList<City>>>()
    private var options3Items by Delegates.notNull<ArrayList<ArrayList<ArrayList<Area>>>>()

    override val resId: Int
        get() = R.layout.fragment_user_profile

    override fun initPresenter(): UserProfilePresenter {
        return UserProfilePresenter(this)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Prefills the fields from the cached user before any listener can read them.
        refreshInfo()

        this.view!!.findViewById<View>(R.id.titleDivider).visibility = View.VISIBLE
        this.view!!.findViewById<TextView>(R.id.forward).visibility = View.VISIBLE
        this.view!!.findViewById<TextView>(R.id.forward).text = getString(R.string.save)
        // Save needs a non-empty nickname and a non-empty mAvatar. For example, right after a crop
        // and before the upload succeeds, mAvatar is null, so the tap only shows
        // please_select_avatar.
        this.view!!.findViewById<TextView>(R.id.forward).setOnClickListener {
            closeKeyBoard()
            val nickName = this.view!!.findViewById<EditText>(R.id.etNickName).text.toString()
            if (TextUtils.isEmpty(nickName)) {
                ToastUtils.toast(R.string.please_input_nickname)
            } else if (TextUtils.isEmpty(mAvatar)) {
                ToastUtils.toast(R.string.please_select_avatar)
            } else {
                mPresenter.updateUserInfo(nickName,
                        mAvatar,
                        this.view!!.findViewById<TextView>(R.id.tvBirth).text.toString(),
                        this.view!!.findViewById<EditText>(R.id.etOccupation).text.toString(),
                        cityId)
            }
        }

        this.view!!.findViewById<TextView>(R.id.title).text = getString(R.string.user_profile)

        this.view!!.findViewById<ImageView>(R.id.back).setOnClickListener {
            closeKeyBoard()
            back()
        }

        this.view!!.findViewById<RelativeLayout>(R.id.avatarContainer).setOnClickListener {
            showDialog()
        }

        this.view!!.findViewById<LinearLayout>(R.id.birthdayChoiceContainer).setOnClickListener {
            closeKeyBoard()
            showTimePicker()
        }

        this.view!!.findViewById<LinearLayout>(R.id.cityChoiceContainer).setOnClickListener {
            closeKeyBoard()
            // Taps made before the city data arrive are ignored without a message.
            if (isCityPickerDataPrepared) {
                ShowCityPickerView()
            }
        }
    }

    private fun refreshInfo() {
        // Needs a current user; user!! throws if there is none.
        val user = App.getCurrentUser()

        ImageLoader.display(context,
                view!!.findViewById(R.id.ivAvatar), user!!.avatar)
        mAvatar = user.avatar

        if (!TextUtils.isEmpty(user.nickname)) {
            view!!.findViewById<EditText>(R.id.etNickName).setText(user.nickname)
        }

        view!!.findViewById<TextView>(R.id.tvBirth).text = user.birthday

        // Occupation is filled only when trade is non-empty and not the literal "none", so that
        // value leaves the field blank.
        if (user.trade?.isNotEmpty() == true && user.trade != "none") {
            view!!.findViewById<EditText>(R.id.etOccupation).setText(user.trade)
        }

        view!!.findViewById<TextView>(R.id.tvCity).text = user.city
        cityId = user.city_id
    }

    @SuppressLint("InflateParams")
    private fun showDialog() {
        // A fresh dialog each call replaces the previous reference.
        mBottomDialog = BottomSheetDialog(mActivity)
        val dialogView = View.inflate(mActivity, R.layout.bottom_dialog_avatar, null)
        com.zhy.autolayout.utils.AutoUtils.auto(dialogView)
        mBottomDialog?.setContentView(dialogView)
        // throttleFirst lets only the first click in any 500 ms window through, so a quick double
        // tap opens the camera once.
        com.jakewharton.rxbinding2.view.RxView.clicks(dialogView.findViewById<TextView>(R.id.tvTakePhoto))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe {
                    takePicture()
                    mBottomDialog?.dismiss()
                }
        com.jakewharton.rxbinding2.view.RxView.clicks(dialogView.findViewById<TextView>(R.id.tvGallery))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe {
                    pickFromGallery()
                    mBottomDialog?.dismiss()
                }
        dialogView.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            mBottomDialog?.dismiss()
        }
        mBottomDialog?.show()
    }

    private fun pickFromGallery() {
        // On API 16+ without the permission, this asks for it and returns. After a grant,
        // onRequestPermissionsResult calls this again and the else branch runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(mActivity,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            mActivity.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                    getString(R.string.permission_read_storage_rationale),
                    REQUEST_STORAGE_READ_ACCESS_PERMISSION)
        } else {
            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_GET_CONTENT
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            // The picked image comes back under REQUEST_SELECT_PICTURE with its URI in data.data.
            startActivityForResult(Intent.createChooser(intent,
                    getString(R.string.label_select_picture)),
                    REQUEST_SELECT_PICTURE)
        }
    }

    private fun takePicture() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            mActivity.requestPermission(Manifest.permission.CAMERA,
                    getString(R.string.permission_access_camera_rationale),
                    REQUEST_CAMERA_ACCESS_PERMISSION)
        } else {
            val takePhotoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // If no app handles image capture, the tap does nothing and shows nothing.
            if (takePhotoIntent.resolveActivity(mActivity.packageManager) != null) {
                // Points the capture at a new file through FileProvider. Granting read and write
                // on that URI to every matching camera package lets whichever one the user picks
                // write into it.
                mPhotoUri = FileProvider.getUriForFile(context,
                        "org.beyondimagine.fileprovider", PriceFormatter.createImageFile())
                for (camera in mActivity.packageManager.queryIntentActivities(takePhotoIntent, PackageManager.MATCH_DEFAULT_ONLY))
                    mActivity.grantUriPermission(camera.activityInfo.packageName,
                            this.mPhotoUri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri)
                startActivityForResult(takePhotoIntent, REQUEST_PHOTO)
            }
        }
    }

    override fun updateUserInfoSuccess() {
        // Reloads the cached user through DataManager after the server accepts the change, then
        // leaves the screen.
        DataManager.fetchUserInfo()
        back()
    }

    override fun uploadAvatarSuccess(objectKey: String, localPath: String) {
        // The key is kept for the later save, while the preview shows the local cropped file so it
        // need not wait for the network.
        mAvatar = objectKey
        ImageLoader.displayFile(context,
                view!!.findViewById(R.id.ivAvatar), Uri.fromFile(File(localPath)))
    }

    private fun startCropActivity(uri: Uri) {
        val options = UCrop.Options()
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG)
        // JPEG quality on a 0–100 scale.
        options.setCompressionQuality(80)
        options.setToolbarColor(resources.getColor(R.color.white))
        options.setToolbarWidgetColor(resources.getColor(R.color.text_dark))
        options.setStatusBarColor(resources.getColor(R.color.white))

        // Crops into a new file at a 1:1 aspect ratio. start(context, this) delivers the result to
        // this fragment's onActivityResult with UCrop.REQUEST_CROP.
        UCrop.of(uri, Uri.fromFile(PriceFormatter.createImageFile()))
                .withAspectRatio(1F, 1F)
                .withOptions(options)
                .start(context, this)
    }

    private fun handleCropResult(result: Intent) {
        val resultUri = UCrop.getOutput(result)
        if (resultUri != null) {
            // Clearing mAvatar blocks save until uploadAvatarSuccess supplies the new key, so the
            // old avatar cannot be sent while an upload is pending.
            mAvatar = null
            mPresenter.uploadAvatar2oss(resultUri.path)
        } else {
            ToastUtils.toast(R.string.toast_cannot_retrieve_cropped_image)
        }
    }

    private fun handleCropError(result: Intent) {
        val cropError = UCrop.getError(result)
        if (cropError != null) {
            LogUtils.error("handleCropError: $cropError")
            ToastUtils.toast(cropError.message ?: getString(R.string.toast_unexpected_error))
        } else {
            ToastUtils.toast(R.string.toast_unexpected_error)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // A grant re-runs the action that asked for it. A denial or an empty result array does
        // nothing.
        when {
            requestCode == REQUEST_STORAGE_READ_ACCESS_PERMISSION -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickFromGallery()
                }
            }
            requestCode == REQUEST_CAMERA_ACCESS_PERMISSION -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePicture()
                }
            }
            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.info("${this.javaClass.simpleName} onActivityResult requestCode:$requestCode resultCode:$resultCode")

        // Cancelled results are ignored. Crop failures come back as UCrop.RESULT_ERROR rather than
        // RESULT_OK, so they are handled separately below.
        if (resultCode == Activity.RESULT_OK) {
            when {
                requestCode == REQUEST_SELECT_PICTURE -> {
                    val selectedUri = data?.data
                    if (selectedUri != null) {
                        startCropActivity(selectedUri)
                    } else {
                        ToastUtils.toast(R.string.toast_cannot_retrieve_selected_image)
                    }
                }
                // A successful crop is assumed to return an intent; data!! throws otherwise.
                requestCode == UCrop.REQUEST_CROP -> handleCropResult(data!!)
                requestCode == REQUEST_PHOTO -> {
                    // Crops the file the camera wrote into, using the URI saved in takePicture.
                    if (mPhotoUri != null) {
                        startCropActivity(mPhotoUri!!)
                    } else {
                        ToastUtils.toast(R.string.toast_cannot_retrieve_selected_image)
                    }
                }
            }
        }

        if (resultCode == UCrop.RESULT_ERROR) {
            // Assumes UCrop returns an intent along with its error code.
            handleCropError(data!!)
        }
    }

    override fun initData() {
        // The flag is set only after all three lists are assigned, so a picker opened afterwards
        // sees complete data.
        DataManager.cityList { data1, data2, data3 ->
            options1Items = data1
            options2Items = data2
            options3Items = data3
            isCityPickerDataPrepared = true
        }
    }

    private fun ShowCityPickerView() {
        if (pvCity == null) {
            // The label joins the three chosen names with no separator. For example, indices (2,
            // 0, 3) give options1Items[2] + options2Items[2][0] + options3Items[2][0][3].
            pvCity = OptionsPickerView.Builder(context, OptionsPickerView.OnOptionsSelectListener { options1Index, option2Index, options3Index, _ ->
                //返回的分别是三个级别的选中位置
                val tx = options1Items[options1Index].pickerViewText +
                        options2Items[options1Index][option2Index].pickerViewText +
                        options3Items[options1Index][option2Index][options3Index].pickerViewText
                province = options1Items[options1Index]
                cityId = options2Items[options1Index][option2Index].id
                area = options3Items[options1Index][option2Index][options3Index]
                view!!.findViewById<TextView>(R.id.tvCity).text = tx
            }).setCancelColor(resources.getColor(R.color.text_dark))
                    .setSubmitColor(resources.getColor(R.color.text_dark))
                    .setDividerColor(resources.getColor(R.color.gray))
                    .setTextColorCenter(Color.BLACK)
                    .setContentTextSize(16)
                    .setOutSideCancelable(false)
                    .build()
            // Data is bound once, on the first build; later opens reuse the same lists.
            pvCity?.setPicker(options1Items, options2Items, options3Items)//三级选择器
        }

        pvCity?.show()
    }

    private fun showTimePicker() {
        //控制时间范围
        val selectedDate = Calendar.getInstance()
        // Selectable range runs from 1 January 1990 up to the current moment, and the picker
        // starts on today.
        val startDate = Calendar.getInstance()
        startDate.set(1990, Calendar.JANUARY, 1)
        val endDate = Calendar.getInstance()
        endDate.time = Date()

        if (pvTime == null) {
            // The setType flags show only the year, month and day columns, and the hour, minute
            // and second columns stay hidden.
            pvTime = TimePickerView.Builder(mActivity, TimePickerView.OnTimeSelectListener { date, _ ->
                birthday = DateFormatter.format(date, "yyyy-MM-dd")
                view!!.findViewById<TextView>(R.id.tvBirth).text = birthday
            }).setType(booleanArrayOf(true, true, true, false, false, false))
                    .setLabel("", "", "", "点", "分", "")//设置空字符串以隐藏单位提示   hide label
                    .isCenterLabel(false)
                    .setCancelColor(resources.getColor(R.color.text_dark))
                    .setSubmitColor(resources.getColor(R.color.text_dark))
                    .setDividerColor(resources.getColor(R.color.gray))
                    .setContentSize(16)
                    .setDate(selectedDate)//设置当时时间
                    .setRangDate(startDate, endDate)//时间范围
                    .setBackgroundId(0xFFFFFF)
                    .setDecorView(null)
                    .setOutSideCancelable(false)
                    .build()
        }

        pvTime?.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses any picker still showing so its window does not outlive the fragment.
        if (pvTime != null) {
            pvTime?.dismiss()
        }

        if (pvCity != null) {
            pvCity?.dismiss()
        }
    }
}
