/*
 * Shows one PhotoInfo passed in the fragment arguments and lets the user toggle whether it is
 * selected. newInstance stores the photo under OBJ, and handleArguments reads it back into
 * photoInfo. initView needs that field already set, or the lateinit access throws. Each toggle
 * flips the flag, updates the check view and posts a PicSelectEvent carrying the photo.
 */
package solvivan.org.homeba_cn.view.widgets.gallery

import android.net.Uri
import android.os.Bundle
import android.view.View
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.common.OBJ
import solvivan.org.homeba_cn.data.event.PicSelectEvent
import solvivan.org.homeba_cn.data.image.ImageLoader
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.presenter.BasePresenter
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.BaseView
import kotlinx.android.synthetic.main.fragment_pic_preview.*
import java.io.File

/**
 * 相册里预览一张图片，可选中或取消
 */
class PicPreviewFragment : BaseFragment<GalleryActivity, BasePresenter<BaseView>>() {
    private lateinit var photoInfo: PhotoInfo

    override val resId: Int
        get() = R.layout.fragment_pic_preview

    override fun handleArguments(args: Bundle) {
        photoInfo = args.getSerializable(OBJ) as PhotoInfo
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        ImageLoader.displayFile(mActivity, ivPicture, Uri.fromFile(File(photoInfo.path)))
        ivCheck.isSelected = photoInfo.isSelected
        ivCheck.setOnClickListener {
            // The flag flips first, so the check view and the posted event both see the new value.
            photoInfo.isSelected = !photoInfo.isSelected
            ivCheck.isSelected = photoInfo.isSelected
            EventBus.post(PicSelectEvent(photoInfo))
        }
        back.setOnClickListener { back() }
    }

    /**
     * Nothing to fetch; the photo comes entirely from the arguments.
     */
    override fun initData() {}

    companion object {
        fun newInstance(photoInfo: PhotoInfo) = PicPreviewFragment().apply {
            arguments = Bundle().apply { putSerializable(OBJ, photoInfo) }
        }
    }
}
