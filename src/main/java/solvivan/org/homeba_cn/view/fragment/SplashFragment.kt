/*
 * Shows the splash screen, asks ADPresenter for an ad when data loading starts, and moves on once
 * the presenter answers through showSplash or error. Both callbacks measure from the time the
 * fetch began and navigate no sooner than 1500 ms after it, delaying through a Handler when the
 * answer comes early.
 */
package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.os.Handler
import android.view.View
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Splash
import solvivan.org.homeba_cn.data.image.ImageLoader
import solvivan.org.homeba_cn.presenter.ADPresenter
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.view.activity.SplashActivity
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.ADView
import kotlinx.android.synthetic.main.fragment_splash.*

class SplashFragment : BaseFragment<SplashActivity, ADPresenter>(), ADView {

    // Set in initData just before the fetch; both callbacks subtract it, so initData must run
    // before either.
    private var startTime: Long = 0L

    override fun initPresenter(): ADPresenter {
        return ADPresenter(this)
    }

    override val resId: Int
        get() = R.layout.fragment_splash


    override fun initView(view: View, savedInstanceState: Bundle?) {

        img.visibility = View.VISIBLE
        common.visibility = View.GONE


        img.visibility = View.GONE
        common.visibility = View.VISIBLE


        if (img.visibility == View.VISIBLE) {
            ImageLoader.display(context, img, -1)
        }

    }

    override fun initData() {
        startTime = System.currentTimeMillis()
        mPresenter.fetchAd()
    }


    override fun showSplash(data: Splash?) {
        // For example, a reply after 400 ms posts navigation with a 1100 ms delay; after 1600 ms
        // it navigates at once.
        val pastTime = System.currentTimeMillis() - startTime
        if (pastTime > 1500) {
            Navigator.navigateFromSplash(this, data!!)
        } else {
            // keep the splash on screen for at least 1.5 seconds
            Handler().postDelayed({
                Navigator.navigateFromSplash(this, data!!)
            }, 1500 - pastTime)
        }
    }

    // A failed fetch opens the main screen and finishes the splash activity, under the same 1500
    // ms floor as showSplash.
    override fun error() {
        val pastTime = System.currentTimeMillis() - startTime
        if (pastTime > 1500) {
            Navigator.navigateToMain(mActivity)
            mActivity.finish()
        } else {
            Handler().postDelayed({
                Navigator.navigateToMain(mActivity)
                mActivity.finish()
            }, 1500 - pastTime)
        }
    }


}
