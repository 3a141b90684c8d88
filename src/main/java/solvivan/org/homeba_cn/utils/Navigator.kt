package solvivan.org.homeba_cn.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import solvivan.org.homeba_cn.common.SCHEMA
import solvivan.org.homeba_cn.common.SHARE_HOMES
import solvivan.org.homeba_cn.common.URL
import solvivan.org.homeba_cn.data.domain.Splash
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.base.SupportFragment
import solvivan.org.homeba_cn.view.fragment.ADFragment
import solvivan.org.homeba_cn.view.fragment.BindPhoneFragment
import solvivan.org.homeba_cn.view.fragment.SignInFragment

/**
 * 页面跳转
 */
object Navigator {

    //启动页仍在显示时，进入广告页
    fun navigateFromSplash(fragment: SupportFragment, splash: Splash) {
        if (fragment.isVisible && SupportFragment.topFragment(fragment.fragmentManager!!) == null) {
            fragment.start(ADFragment.instance(splash))
        }
    }

    fun navigateToMain(activity: Activity) {
        activity.startActivity(Intent(activity, HomeActivity::class.java))
    }

    //从 activity（广告、推送）打开链接：进入首页，由首页打开
    fun openUrl(activity: Activity, url: String?) {
        activity.startActivity(Intent(activity, HomeActivity::class.java)
            .putExtra(URL, url)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
    }

    //登录，fromGift 为从新人礼包进入，登录后领取礼包
    fun toLogin(fragment: SupportFragment, fromGift: Boolean = false) {
        fragment.start(SignInFragment.instance(fromGift))
    }

    //第三方登录后绑定手机号，替换登录页
    fun bindMobile(fragment: SupportFragment, unionId: String, fromGift: Boolean) {
        fragment.startWithPop(BindPhoneFragment.instance(unionId, fromGift))
    }

    //站内链接 app-link.example://<host>?id=..：打开 host 对应的页面，没有对应页面的不处理
    fun openUrlSchema(fragment: SupportFragment, schema: String?, context: Context? = null) {
        val uri = Uri.parse(schema ?: return)
        if (uri.scheme != SCHEMA) return
        when (uri.host) {
            SHARE_HOMES -> (fragment.activity as? HomeActivity)?.showTab(2)
        }
    }
}
