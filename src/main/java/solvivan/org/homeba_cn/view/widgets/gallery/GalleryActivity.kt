/*
 * Lets the user pick images from a list fragment or take one with the camera, optionally crops the
 * first one with UCrop, then posts the file URIs as a PicListEvent on the EventBus and finishes.
 * Options arrive as intent extras written by createIntent and are read by handleIntent inside
 * initView, before the PicListFragment is built from the multi-select flag and needsSum. Picks
 * come back through handleSelectResult, camera shots through doTakePicture and onActivityResult
 * under request code 222, and crops under UCrop.REQUEST_CROP. photoFile links doTakePicture to
 * handlePhotoResult and is kept in the saved instance state across recreation.
 */
package solvivan.org.homeba_cn.view.widgets.gallery

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import com.yalantis.ucrop.UCrop
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.event.PicListEvent
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.presenter.BasePresenter
import solvivan.org.homeba_cn.utils.LogUtils
import solvivan.org.homeba_cn.utils.PriceFormatter
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.base.BaseActivity
import solvivan.org.homeba_cn.view.interfaces.BaseView
import java.io.File

class GalleryActivity : BaseActivity<BasePresenter<out BaseView>>() {

    private var needsMultiSelect = false
    private var needsSquareCrop = false
    private var needsCrop = false
    /**
     * Defaults to -1 when the extra is absent and is only handed on to PicListFragment.instance.
     */
    private var needsSum = -1

    override val resId: Int
        get() = R.layout.activity_gallery

    /**
     * Keys must match those written by createIntent; missing extras fall back to false and -1.
     */
    override fun handleIntent(intent: Intent) {
        needsMultiSelect = intent.getBooleanExtra("needs_multi_select", false)
        needsSquareCrop = intent.getBooleanExtra("needs_square_crop", false)
        needsCrop = intent.getBooleanExtra("needs_crop", false)
        needsSum = intent.getIntExtra("needs_sum", -1)
    }

    override fun initData() {

    }

    override fun getFragmentContentId() = R.id.content
    override fun initView(savedInstanceState: Bundle?) {
        if (intent != null) {
            handleIntent(intent)
        }
        // A fragment is created only when none is attached, so a fragment restored after
        // recreation is kept instead of a second one being loaded.
        if (findFragment(PicListFragment::class.java) == null) {
            val fragment = PicListFragment.instance(needsMultiSelect, needsSum)
            loadRootFragment(R.id.content, fragment)
            this.mFragment = fragment
        }
        // the camera may have been open while Android recreated this screen
        photoFile = savedInstanceState?.getSerializable("photo_file") as File?
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A File can be stored with putSerializable because File implements Serializable; initView
        // reads it back under the same key.
        outState.putSerializable("photo_file", photoFile)
    }

    /**
     * Set by doTakePicture before the camera starts and read by handlePhotoResult once it returns.
     */
    var photoFile: File? = null
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // denied (or cancelled, with no results): the photos stay unread and the camera closed
        val granted = grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED
        when (requestCode) {
            // Code 100 reloads the photos through the attached PicListFragment, and code 102 opens
            // the camera.
            100 -> if (granted) findFragment(PicListFragment::class.java)!!.getPhotos()
            102 -> if (granted) doTakePicture()
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun handleSelectResult(list: List<PhotoInfo>) {
        // An empty list does nothing and leaves the screen open.
        if (list.size > 0) {
            // With cropping on, only the first pick is used: choosing three images sends only
            // list[0] to UCrop.
            if (needsCrop) {
                crop(list[0].path)
            } else {
                val uriList = mutableListOf<Uri>()
                for (info in list) {
                    uriList.add(Uri.fromFile(File(info.path)))
                }
                EventBus.post(PicListEvent(uriList))
                finish()
            }
        }
    }

    fun crop(filePath: String?) {
        if(filePath==null)
            return
        if (needsCrop) {
            val uri = Uri.fromFile(File(filePath))
            val options = UCrop.Options()
            options.setCompressionFormat(Bitmap.CompressFormat.JPEG)
            options.setCompressionQuality(80)
            options.setToolbarColor(resources.getColor(R.color.white))
            options.setToolbarWidgetColor(resources.getColor(R.color.text_dark))
            options.setStatusBarColor(resources.getColor(R.color.white))
            // The crop frame is 1:1 when square cropping is asked for, else 4:3, so a 400 px wide
            // crop is 300 px high. UCrop writes to a new image file and reports back under
            // UCrop.REQUEST_CROP.
            if (needsSquareCrop) {
                UCrop.of(uri,
                        Uri.fromFile(PriceFormatter.createImageFile()))
                        .withAspectRatio(1f, 1f)
                        .withOptions(options)
                        .start(this)
            } else {
                UCrop.of(uri,
                        Uri.fromFile(PriceFormatter.createImageFile()))
                        .withAspectRatio(4f, 3f)
                        .withOptions(options)
                        .start(this)
            }
        } else {
            EventBus.post(PicListEvent(listOf(Uri.fromFile(File(filePath)))))
            finish()
        }
    }

    /**
     * Must differ from UCrop.REQUEST_CROP so onActivityResult can tell a camera result from a crop
     * result.
     */
    private val requestPhoto = 222
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled camera or crop returns another result code, so nothing is posted and the
        // screen stays open.
        if (resultCode == RESULT_OK) {
            if (requestCode == UCrop.REQUEST_CROP) {
                if (data == null) return
                handleCropResult(data)
            }
            if (requestCode == requestPhoto) {
                handlePhotoResult(data)
            }
        }
        // Checked for any request code, not only crops.
        if (resultCode == UCrop.RESULT_ERROR) {
            if (data == null) return
            handleCropError(data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun handleCropResult(data: Intent) {
        val resultUri = UCrop.getOutput(data)
        // Without an output URI the screen stays open after the toast, so the user can pick again.
        if (resultUri != null) {
            EventBus.post(PicListEvent(listOf(resultUri)))
            finish()
        } else {
            ToastUtils.toast(R.string.toast_cannot_retrieve_cropped_image)
        }

    }

    private fun handlePhotoResult(data: Intent?) {
        // The returned intent is not read, because the camera wrote the image into photoFile
        // through EXTRA_OUTPUT.
        if(needsCrop){
            crop(photoFile?.path)
        }else{
            EventBus.post(PicListEvent(listOf(Uri.fromFile(photoFile))))
            finish()
        }
    }

    private fun handleCropError(result: Intent) {
        val cropError = UCrop.getError(result)
        if (cropError != null) {
            LogUtils.error("handleCropError: " + cropError)
            // Falls back to the generic message when the error has none.
            ToastUtils.toast(cropError.message ?: getString(R.string.toast_unexpected_error))
        } else {
            ToastUtils.toast(R.string.toast_unexpected_error)
        }
    }


    companion object {
        /**
         * sum is stored under needs_sum, and every flag defaults to false.
         */
        fun createIntent(context: Context, sum: Int, needsMultiSelect: Boolean = false, needsSquareCrop: Boolean = false, needsCrop: Boolean = false): Intent {
            val intent = Intent(context, GalleryActivity::class.java)
            intent.putExtra("needs_multi_select", needsMultiSelect)
            intent.putExtra("needs_sum", sum)
            intent.putExtra("needs_square_crop", needsSquareCrop)
            intent.putExtra("needs_crop", needsCrop)
            return intent
        }
    }


    fun doTakePicture() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // If no app can take pictures, nothing happens and photoFile is left as it was.
        if (intent.resolveActivity(packageManager) != null) {
            photoFile = PriceFormatter.createImageFile()
            if (photoFile != null) {
                // A content URI from FileProvider is passed instead of a file URI. The authority
                // string must match a FileProvider declared in the manifest.
                val photoURI = FileProvider.getUriForFile(this,
                        "org.beyondimagine.fileprovider",
                        photoFile!!)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                this.startActivityForResult(intent, requestPhoto)
            }
        }
    }
}
