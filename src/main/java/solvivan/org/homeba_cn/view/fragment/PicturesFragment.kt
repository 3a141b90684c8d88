/*
 * Full-screen pager over the pictures passed in arguments. The pager adapter builds one ImageView
 * per picture through the lambda, and tapping any image goes back.
 */
package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.common.OBJ
import solvivan.org.homeba_cn.data.domain.Picture
import solvivan.org.homeba_cn.data.image.ImageLoader
import solvivan.org.homeba_cn.presenter.BasePresenter
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.adapter.BasePagerAdapter
import solvivan.org.homeba_cn.view.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_pictures.*

/**
 * 看图：左右滑动，点击图片返回
 */
class PicturesFragment : BaseFragment<HomeActivity, BasePresenter<*>>() {
    private var pictures = arrayListOf<Picture>()

    override val resId: Int
        get() = R.layout.fragment_pictures

    override fun handleArguments(args: Bundle) {
        // Throws if the argument is missing, so create this fragment through instance.
        pictures = args.getParcelableArrayList(OBJ)!!
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Builds a fresh page view for each Picture; the second lambda parameter is not used.
        viewPager.adapter = BasePagerAdapter(pictures) { pic, _ ->
            val iv = ImageView(context)
            ImageLoader.load(context, iv, pic.picture)
            iv.setOnClickListener { back() }
            iv
        }
    }

    override fun initData() {}

    companion object {
        /**
         * Puts the list under OBJ for handleArguments.
         */
        fun instance(pictures: ArrayList<Picture>) = PicturesFragment().apply {
            arguments = Bundle().apply { putParcelableArrayList(OBJ, pictures) }
        }
    }
}
