/*
 * Launch activity whose only work is placing SplashFragment in the content container; the fragment
 * drives the flow from there.
 */
package solvivan.org.homeba_cn.view.activity

import android.os.Bundle
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.presenter.BasePresenter
import solvivan.org.homeba_cn.view.base.BaseActivity
import solvivan.org.homeba_cn.view.fragment.SplashFragment

/**
 * 启动页：先显示 SplashFragment，有广告时进入 ADFragment，之后进入首页
 */
class SplashActivity : BaseActivity<BasePresenter<*>>() {

    override val resId: Int
        get() = R.layout.activity_splash

    /**
     * Container that SupportFragment.start adds later pages into.
     */
    override fun getFragmentContentId(): Int = R.id.content

    override fun initView(savedInstanceState: Bundle?) {
        // After recreation the fragment manager restores the fragment under its class-name tag, so
        // adding it only when it is not found avoids a second copy.
        if (findFragment(SplashFragment::class.java) == null) {
            loadRootFragment(R.id.content, SplashFragment())
        }
    }

    override fun initData() {}
}
