/*
 * Lets the user pick one of three picture-quality options, marking the chosen row with a visible
 * check view and saving the choice through App. initView wires the three rows to updateStatus and
 * then calls it with null, so the stored value is marked on open. Each later click updates the
 * marks and stores the new value.
 */
package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.view.View
import solvivan.org.homeba_cn.App
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.presenter.BasePresenter
import solvivan.org.homeba_cn.view.interfaces.BaseView
import kotlinx.android.synthetic.main.fragment_picture_quality_setting.*

class PictureQualitySettingFragment : BaseFragment<HomeActivity, BasePresenter<BaseView>>() {

    companion object {
        fun instance(): PictureQualitySettingFragment {
            return PictureQualitySettingFragment()
        }
    }

    override val resId: Int
        get() = R.layout.fragment_picture_quality_setting

    override fun initView(view: View, savedInstanceState: Bundle?) {

        back.setOnClickListener { back() }
        title.text = getString(R.string.picture_quality)

        qualityAdjust.setOnClickListener { updateStatus(it) }
        qualityHD.setOnClickListener { updateStatus(it) }
        qualityNormal.setOnClickListener { updateStatus(it) }
        updateStatus(null)
    }

    // A null view shows the stored setting; otherwise the clicked option is checked and stored
    // (0 = adjust, 1 = normal, 2 = HD).
    fun updateStatus(view: View?) {
        // All three marks are hidden first, so at most one is visible after this call. A stored
        // value other than 0, 1 or 2 leaves none shown.
        cb1.visibility = View.GONE
        cb2.visibility = View.GONE
        cb3.visibility = View.GONE
        if (view == null) {
            when (App.getPictureQuality()) {
                0 -> cb1.visibility = View.VISIBLE
                1 -> cb3.visibility = View.VISIBLE
                2 -> cb2.visibility = View.VISIBLE
            }
        } else {
            if (view == qualityAdjust) {
                cb1.visibility = View.VISIBLE
            }
            // Any view that is neither HD nor Normal, in practice qualityAdjust, falls through to
            // 0. For example, tapping qualityHD shows cb2 and stores 2.
            val value = if (view == qualityHD) {
                cb2.visibility = View.VISIBLE
                2
            } else if (view == qualityNormal) {
                cb3.visibility = View.VISIBLE
                1
            } else 0
            App.setPictureQuality(value)
        }
    }

    override fun initData() {
    }
}
