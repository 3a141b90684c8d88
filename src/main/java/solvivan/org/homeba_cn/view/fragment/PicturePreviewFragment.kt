/*
 * Previews one picked image, taking the URI list and an index from arguments, with a title that
 * shows its 1-based position. Delete posts an ImageSelectedEvent carrying that URI on the EventBus
 * and closes the preview; the EventBus subscribers handle the actual removal.
 */
package solvivan.org.homeba_cn.view.fragment

import android.net.Uri
import android.os.Bundle
import android.view.View
import solvivan.org.homeba_cn.common.OBJ
import solvivan.org.homeba_cn.data.event.ImageSelectedEvent
import solvivan.org.homeba_cn.data.image.ImageLoader
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.presenter.BasePresenter
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_picture_preview.*

/**
 * 预览选好的图片（第 index 张），可删除
 */
class PicturePreviewFragment : BaseFragment<HomeActivity, BasePresenter<*>>() {
    private var pics: List<Uri> = emptyList()
    private var index = 0

    override val resId: Int
        get() = R.layout.fragment_picture_preview

    override fun handleArguments(args: Bundle) {
        pics = args.getParcelableArrayList(OBJ)
        // Defaults to 0 when "index" is absent.
        index = args.getInt("index")
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // For example, index 0 with three pictures shows position 1 and count 3.
        title.text = getString(R.string.picture_index, index + 1, pics.size)
        // The index must lie within pics; an out-of-range value throws here.
        ImageLoader.displayFile(mActivity, ivPicture, pics[index])
        back.setOnClickListener { back() }
        delete.setOnClickListener {
            EventBus.post(ImageSelectedEvent(pics[index]))
            back()
        }
    }

    override fun initData() {}

    companion object {
        /**
         * The only shown way to set both arguments that handleArguments reads.
         */
        fun instance(pics: ArrayList<Uri>, index: Int) = PicturePreviewFragment().apply {
            arguments = Bundle().apply {
                putParcelableArrayList(OBJ, pics)
                putInt("index", index)
            }
        }
    }
}
