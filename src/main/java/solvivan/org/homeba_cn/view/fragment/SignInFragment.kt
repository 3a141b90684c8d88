/*
 * Runs the sign-in screen, with phone plus SMS code or a WeChat login, and hands the real work to
 * SignInPresenter. Button clicks check the inputs and call the presenter, and the presenter
 * reports back through the SignInView callbacks near the end of the class. A code request disables
 * tvGetCode until a countdown ends or the request fails. A finished WeChat login fills the fields,
 * stores the third-party uid and calls loginFromThird. loginSuccess then either opens mobile
 * binding or stores the token and leaves.
 */
package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import solvivan.org.homeba_cn.App
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Token
import solvivan.org.homeba_cn.data.net.DataManager
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.presenter.SignInPresenter
import solvivan.org.homeba_cn.utils.DialogUtils
import solvivan.org.homeba_cn.utils.LogUtils
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.SignInView
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA
import io.reactivex.Flowable
import kotlinx.android.synthetic.main.fragment_sign_in.*
import java.util.concurrent.TimeUnit

class SignInFragment : BaseFragment<HomeActivity, SignInPresenter>(), SignInView {

    /**
     * Filled from the third-party uid in onComplete and passed to Navigator.bindMobile when the
     * returned token says no mobile is bound yet.
     */
    private var mUnionId = ""
    /**
     * Read from the arguments under "from". After a login whose mobile is already bound, true also
     * triggers DataManager.gift().
     */
    private var mFromGift: Boolean = false

    companion object {
        /**
         * Stores the flag under "from", the same key handleArguments reads, so both must change
         * together. It defaults to false.
         */
        fun instance(fromGift: Boolean = false): SignInFragment {
            val args = Bundle()
            args.putBoolean("from", fromGift)
            val fragment = SignInFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override val resId: Int
        get() = R.layout.fragment_sign_in

    override fun handleArguments(args: Bundle) {
        mFromGift = args.getBoolean("from")
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {

        // Keeps the clear-code button visible only while the field holds text, including after
        // ivClearCode empties it.
        etCode.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if(!TextUtils.isEmpty(etCode.text.toString())) {

                    ivClearCode.visibility = View.VISIBLE

                }else {
                    ivClearCode.visibility = View.GONE
                }
            }

        })

        etPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if(!TextUtils.isEmpty(etPhone.text.toString())) {
                    ivClearPhone.visibility = View.VISIBLE
                }else {
                    ivClearPhone.visibility = View.GONE
                }
            }

        })

        // Disabling the button blocks repeat requests. Only getCodeFail or the end of the
        // countdown enables it again.
        tvGetCode.setOnClickListener {
            val phone = etPhone.text.toString()
            if(!TextUtils.isEmpty(phone)) {
                closeKeyBoard()
                tvGetCode.isEnabled = false
                mPresenter.getCode(phone)
            } else {
                closeKeyBoard()
                ToastUtils.toast(getString(R.string.please_input_phone))
            }
        }

        ivGo.setOnClickListener {
            val phone = etPhone.text.toString()
            val code = etCode.text.toString()
            closeKeyBoard()

            // The phone is checked first, so with both fields empty only the phone prompt is
            // shown.
            when {
                TextUtils.isEmpty(phone) -> ToastUtils.toast(getString(R.string.please_input_phone))
                TextUtils.isEmpty(code) -> ToastUtils.toast(getString(R.string.please_input_code))
                else -> mPresenter.loginByPhone(phone, code)
            }
        }

        ivClose.setOnClickListener {
            back()
        }

        ivClearPhone.setOnClickListener {
            etPhone.setText("")
        }

        ivClearCode.setOnClickListener {
            etCode.setText("")
        }

        // Assigned here, before the WeChat click handler can run. The field is lateinit, so
        // reading it before initView would throw.
        umAuthListener = object : UMAuthListener {
            override fun onCancel(p0: SHARE_MEDIA?, p1: Int) {
                LogUtils.info("login onCancel...")
                DialogUtils.hideProgress()
                ToastUtils.toast(R.string.login_cancel)
            }

            override fun onComplete(platform: SHARE_MEDIA?, p1: Int, data: MutableMap<String, String>?) {
                if (null != data) {
                    // only the keys are logged, the values hold access tokens
                    data.forEach { (t, _) ->
                        LogUtils.info(t)
                    }

                    var openId: String? = null
                    var uid: String? = null
                    var accessToken: String? = null
                    // Stays 0 for platforms with no branch below. Otherwise it is 11, 10 or 12,
                    // sent to the presenter as the login type.
                    var loginType = 0

                    if (null != platform) {
                        when (platform) {
                            SHARE_MEDIA.WEIXIN -> {
                                // 微信有openID、unionId,其中unionId可获取用户信息，是唯一凭证
                                openId = data?.get("openid")
                                // For WeChat the unionid, not the openid, becomes the uid kept in
                                // mUnionId.
                                uid = data?.get("unionid")
                                accessToken = data?.get("access_token")
                                loginType = 11
                            }

                            SHARE_MEDIA.SINA -> {
                                // 微博仅有uid
                                uid = data?.get("uid")
                                accessToken = data?.get("access_token")
                                loginType = 10
                            }

                            SHARE_MEDIA.QQ -> {
                                uid = data?.get("uid")
                                accessToken = data?.get("accessToken")
                                loginType = 12
                            }
                            else -> {
                            }
                        }
                    }

                    mUnionId = uid!!

                    // Of the branches above, only WEIXIN sets openId, so SINA and QQ results stop
                    // here without calling the presenter.
                    if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken)) {
                        showProgressDialog()
                        mPresenter.loginFromThird(openId as String, accessToken as String, loginType)
                    }
                }
            }

            override fun onError(p0: SHARE_MEDIA?, p1: Int, p2: Throwable?) {
                LogUtils.info("login onError...$p2")
                DialogUtils.hideProgress()
                ToastUtils.toast(R.string.login_error)
            }

            override fun onStart(p0: SHARE_MEDIA?) {
            }
        }

        val umShareConfig = UMShareConfig()
        // Asks for authorization whenever user info is fetched. It is set on the activity's
        // UMShareAPI before the WeChat button can be pressed.
        umShareConfig.isNeedAuthOnGetUserInfo(true)
        UMShareAPI.get(mActivity).setShareConfig(umShareConfig)

        // The dialog shown here is closed by onCancel, onError, loginSuccess or onDestroy.
        loginByWechat.setOnClickListener {
            showProgressDialog()
            App.umShareAPI.getPlatformInfo(mActivity, SHARE_MEDIA.WEIXIN, umAuthListener)
        }
    }

    fun showProgressDialog() {
        DialogUtils.showProgress(mActivity, getString(R.string.please_wait))
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes a progress dialog that is still open if the fragment goes away mid-request.
        DialogUtils.hideProgress()
    }

    override fun initData() {
    }

    private lateinit var umAuthListener: UMAuthListener

    override fun initPresenter() = SignInPresenter(this)

    /**
     * The presenter calls this after the code request succeeds. tvGetCode stays disabled and the
     * countdown takes over.
     */
    override fun getCodeSuccess() {
        startTimer()
    }

    override fun getCodeFail(message: String) {
        // Re-enables the button that the click handler turned off, so the user can request a code
        // again.
        tvGetCode.isEnabled = true
        ToastUtils.toast(message)
        DialogUtils.hideProgress()
    }

    override fun loginFail(message: String) {
        tvGetCode.isEnabled = true
        ToastUtils.toast(message)
    }

    override fun loginSuccess(data: Token) {
        closeKeyBoard()
        DialogUtils.hideProgress()
        // When no mobile is bound, the token is not stored and the user goes to binding with the
        // kept uid and gift flag. Otherwise the token is stored before user info is fetched.
        if (!data.bind_mobile) {
            Navigator.bindMobile(this, mUnionId, mFromGift)
        } else {
            App.token = data.auth_token
            DataManager.fetchUserInfo()
            if(mFromGift) {
                DataManager.gift()
            }
            back()
        }
    }

    // ticks every second; after 60 seconds the code can be requested again
    fun startTimer() {
        // interval emits 0 at once and then counts up each second. The subscription is registered
        // through addSubscription, and doOnSubscribe disables the button as soon as the timer
        // starts.
        addSubscription(Flowable.interval(0, 1, TimeUnit.SECONDS)
                .compose(RxSchedulers.applySchedulers()).doOnSubscribe { tvGetCode.isEnabled = false }
                .subscribeWith(object : RxSubscriber<Long>() {
                    override fun _onNext(t: Long) {
                        // Tick 61 arrives about 61 seconds in. The label is restored and this
                        // subscriber disposes itself so no further ticks arrive.
                        if (t > 60) {
                            tvGetCode.text = getString(R.string.get_code)
                            tvGetCode.isEnabled = true
                            dispose()
                            return
                        }
                        // For example, t=0 shows 60, t=15 shows 45 and t=60 shows 0, each followed
                        // by the tips text.
                        val second = 60 - t
                        tvGetCode?.text = second.toString() + getString(R.string.dynamic_code_tips)
                    }
                }))
    }
}
