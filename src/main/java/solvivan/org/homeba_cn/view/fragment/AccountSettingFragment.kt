/*
 * Settings screen inside HomeActivity that links each row to a Navigator destination, clears the
 * file cache and signs the user out. initView attaches the listeners, reads the cache size once,
 * and shows or hides the account rows based on App.isOnLine() at that moment. onSupportVisible
 * runs every time the fragment becomes visible. Each time, it turns the stored picture-quality
 * code into a label, so the row shows the new value on returning from the image-quality screen.
 */
package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.view.View
import solvivan.org.homeba_cn.App
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.net.UrlManager
import solvivan.org.homeba_cn.presenter.BasePresenter
import solvivan.org.homeba_cn.utils.FileCacheUtils
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.activity.WebActivity
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.BaseView
import kotlinx.android.synthetic.main.fragment_account_setting.*

/**
 * 账户设置
 */

class AccountSettingFragment : BaseFragment<HomeActivity, BasePresenter<BaseView>>() {

    override val resId: Int
        get() = R.layout.fragment_account_setting

    override fun initView(view: View, savedInstanceState: Bundle?) {
        title.text = getString(R.string.setting)
        back.setOnClickListener { pop() }

        //手机管理
        phoneManagement.setOnClickListener {
            Navigator.toPhoneManagement(this)
        }

        //地址管理
        addressManagement.setOnClickListener {
            Navigator.toAddressManagement(this)
        }

        //个人资料
        userProfile.setOnClickListener {
            Navigator.toUserProfile(this)
        }
        //清理缓存
        clearCache.setOnClickListener {
            FileCacheUtils.clearAllCache(context)
            // The label is set straight to "0M" instead of measuring the cache again after
            // clearing.
            tvCacheSize.text = "0M"
            ToastUtils.toast(R.string.clear_success)
        }
        // The size is read only when the view is built; later cache growth shows only when the
        // view is rebuilt.
        tvCacheSize.text = FileCacheUtils.getCacheSize(context)

        if (!App.isOnLine()) signOut.visibility = View.GONE

        //退出登录
        signOut.setOnClickListener {
            // After sign-out the fragment is popped, not redrawn, so the hidden account rows never
            // need updating here.
            App.signOut()
            pop()
        }

        //图片质量设置
        imgQualitySetting.setOnClickListener {
            Navigator.toImageQualitySetting(this)
        }
        //关于我们
        aboutUs.setOnClickListener {
            // The about page address is hostWeb plus the "h5/contacts" path.
            Navigator.toWeb(mActivity, UrlManager.hostWeb + "h5/contacts", WebActivity.typeAboutUs)
        }

        //意见反馈
        feedback.setOnClickListener {
            Navigator.toFeedback(this)
        }

        //联系我们
        contactUs.setOnClickListener {
            Navigator.toContactUs(mActivity.getActivityContext())

        }
        // Login state is checked only here, so the account rows keep this visibility for the life
        // of this view.
        if (!App.isOnLine()) {
            userProfile.visibility = View.GONE
            addressManagement.visibility = View.GONE
            phoneManagement.visibility = View.GONE
            signOut.visibility = View.GONE
        } else {
            userProfile.visibility = View.VISIBLE
            addressManagement.visibility = View.VISIBLE
            phoneManagement.visibility = View.VISIBLE
            signOut.visibility = View.VISIBLE

        }


    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        var title = ""
        // Codes map as 0 to adjust, 1 to normal and 2 to HD; any other code leaves the label an
        // empty string.
        when (App.getPictureQuality()) {
            1 -> {
                title = getString(R.string.quality_normal)
            }
            0 -> {
                title = getString(R.string.quality_adjust)
            }
            2 -> {
                title = getString(R.string.quality_HD)
            }
        }
        currImgQualitySetting.text = title

    }


    override fun initData() {

    }


}
