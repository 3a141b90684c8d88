/*
 * Shows a full-screen splash advertisement built from a Splash object passed in through the
 * fragment arguments. instance stores the Splash in a Bundle, handleArguments reads it back before
 * initView runs, and initView passes it to showSplash. showSplash loads the ad picture and only
 * then reveals the skip button, optionally starting a once-per-second countdown that leaves
 * automatically. Both the skip button and the end of the countdown call jump, which opens the main
 * screen and finishes the host SplashActivity.
 */
package solvivan.org.homeba_cn.view.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Splash
import solvivan.org.homeba_cn.data.image.ImageLoader
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.presenter.BasePresenter
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.view.activity.SplashActivity
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.BaseView
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import io.reactivex.Flowable
import kotlinx.android.synthetic.main.fragment_ad.*
import java.util.concurrent.TimeUnit

class ADFragment : BaseFragment<SplashActivity, BasePresenter<BaseView>>() {

    companion object {
        /**
         * The "obj" key must match the one read in handleArguments, or splash stays null and
         * nothing is shown.
         */
        fun instance(splash: Splash): ADFragment {
            val bundle = Bundle()
            bundle.putSerializable("obj", splash)
            val fragment = ADFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private var splash: Splash? = null
    override val resId: Int
        get() = R.layout.fragment_ad

    override fun handleArguments(args: Bundle) {
        splash = args.getSerializable("obj") as Splash?

    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        showSplash(splash)
    }


    override fun initData() {

    }

    /**
     * A null Splash leaves the view untouched: no image, and no click listeners are attached.
     */
    fun showSplash(data: Splash?) {
        if (data != null) {
            // The skip button stays hidden until the bitmap arrives, so it never shows over an
            // empty image.
            jump.visibility = View.INVISIBLE
            jump?.text = getString(R.string.jump)
            ImageLoader.loadBitmap(context, data.picture, object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {

                            ivAd?.setImageBitmap(resource)
                            jump?.visibility = View.VISIBLE
                            // A show_second of zero or less means no countdown, so the ad stays
                            // until the user taps skip or the image.
                            if (data.show_second > 0) {
                                // 每秒刷新剩余秒数，倒计时结束后自动跳过
                                addSubscription(Flowable.interval(0, 1, TimeUnit.SECONDS)
                                        .compose(RxSchedulers.applySchedulers())
                                        .subscribeWith(object : RxSubscriber<Long>() {
                                            override fun _onNext(value: Long) {
                                                // interval emits 0 at once and then 1, 2, and so on;
                                                // with show_second 3 the label reads "3 跳过", "2 跳过",
                                                // "1 跳过", and the tick with value 3 leaves the
                                                // screen.
                                                if (value >= data.show_second) {
                                                    // Disposing before jump stops later ticks from
                                                    // calling jump again.
                                                    dispose()
                                                    jump()
                                                }
                                                jump?.text = "${data.show_second - value.toInt()} 跳过"
                                            }

                                        }))
                            } else {
                                jump?.text = getString(R.string.jump)
                            }
                        }
                    })


            ivAd.setOnClickListener {
                // An empty or null url_schema makes a tap on the image do nothing, so the ad stays
                // on screen.
                if (!TextUtils.isEmpty(data.url_schema)) {
                    Navigator.openUrl(mActivity, data.url_schema)
                    mActivity.finish()
                }

            }

            jump.setOnClickListener {
                jump()
            }
        }
    }

    /**
     * Finishing the splash activity after navigation takes it off the back stack.
     */
    private fun jump() {
        Navigator.navigateToMain(mActivity)
        mActivity.finish()
    }


}
