package solvivan.org.homeba_cn.view.activity

import android.os.Bundle
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.presenter.BasePresenter
import solvivan.org.homeba_cn.view.base.BaseActivity
import solvivan.org.homeba_cn.view.base.SupportFragment

/**
 * 首页
 */
class HomeActivity : BaseActivity<BasePresenter<*>>() {

    override val resId: Int
        get() = R.layout.activity_home

    override fun getFragmentContentId(): Int = R.id.container

    override fun initView(savedInstanceState: Bundle?) {}

    override fun initData() {}

    //最上层的页面，由它打开新页面
    fun getActivityContext(): SupportFragment = SupportFragment.topFragment(supportFragmentManager)!!
}
