/*
 * Lets the user enter a phone number and a verification code, either to change the phone of a
 * signed-in user or, when not signed in, to bind a phone using the union id passed in the
 * arguments. instance packs the id and the gift flag into the arguments, handleArguments reads
 * them back, and initView wires the buttons to BindPhonePresenter. The presenter answers through
 * the BindPhoneView callbacks. getCodeSuccess starts a countdown that keeps the code button
 * disabled, and updatePhoneSuccess and loginSuccess refresh user data before leaving the screen.
 */
package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import solvivan.org.homeba_cn.App
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Token
import solvivan.org.homeba_cn.data.net.DataManager
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.presenter.BindPhonePresenter
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.BindPhoneView
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_bind_phone.*
import java.util.concurrent.TimeUnit

class BindPhoneFragment : BaseFragment<HomeActivity, BindPhonePresenter>(), BindPhoneView {
    /**
     * Union id passed to bindPhone, read from the "id" argument; it must be non-null at submit
     * time, or the !! there throws.
     */
    private var mUnionId: String? = ""
    /**
     * When true, a successful bind also calls DataManager.gift.
     */
    private var mFromGift = false
    override val resId: Int
        get() = R.layout.fragment_bind_phone

    override fun initPresenter(): BindPhonePresenter {
        return BindPhonePresenter(this)
    }

    override fun handleArguments(args: Bundle) {
        super.handleArguments(args)
        mFromGift = args.getBoolean("from")
        mUnionId = args.getString("id")
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        back.setOnClickListener {
            closeKeyBoard()
            back()
        }
        etPhone.requestFocus()
        // isOnLine picks the mode: online means changing an existing phone, otherwise binding one.
        // The submit handler repeats the same check to choose between updatePhone and bindPhone.
        if (App.isOnLine()) {
            title.text = getString(R.string.change_phone)
            forward.visibility = View.INVISIBLE
            etPhone.hint = getString(R.string.please_bind_new_phone)
            TvSubmit.text = getString(R.string.save)
        } else {
            title.text = getString(R.string.bind_phone)
            etPhone.hint = getString(R.string.please_input_phone)
            forward.visibility = View.INVISIBLE
            forward.text = getString(R.string.close)
            forward.setOnClickListener { back() }
            TvSubmit.text = getString(R.string.finish)
        }
        // Puts the cursor after any text already in the field.
        etPhone.setSelection(etPhone.text.toString().length)
        openKeyBoard()
        tvGetCode.setOnClickListener {
            val phone = etPhone.text.toString()
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.toast(R.string.please_input_phone)
                return@setOnClickListener
            }
            // Disabled at once so repeated taps cannot send several requests while one is pending;
            // once getCodeSuccess arrives, the countdown keeps it disabled.
            tvGetCode.isEnabled = false
            mPresenter.getCode(phone)
        }
        TvSubmit.setOnClickListener {
            val phone = etPhone.text.toString()
            val code = etCode.text.toString()
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.toast(R.string.please_input_phone)
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtils.toast(R.string.please_input_code)
                return@setOnClickListener
            }
            if (App.isOnLine()) {
                mPresenter.updatePhone(phone, code)
            } else {
                mPresenter.bindPhone(phone, code, mUnionId!!)
            }
        }
    }

    override fun initData() {}
    override fun updatePhoneSuccess() {
        closeKeyBoard()
        ToastUtils.toast(R.string.bind_success)
        DataManager.fetchUserInfo()
        back()
    }

    var subscribe: Disposable? = null

    // Counts down before another code may be requested
    fun startTimer() {
        // interval emits 0, 1, 2 and so on, one per second, starting right away. So for t = 0..60
        // the label reads 60 down to 0, and on t = 61 the button is restored and the subscriber
        // disposes itself, for about 61 seconds in all.
        subscribe = Flowable.interval(0, 1, TimeUnit.SECONDS)
                .compose(RxSchedulers.applySchedulers<Long>())
                .doOnSubscribe { tvGetCode.isEnabled = false }
                .subscribeWith(object : RxSubscriber<Long>() {
                    override fun _onNext(t: Long) {
                        if (t > 60) {
                            tvGetCode.text = getString(R.string.get_code)
                            tvGetCode.isEnabled = true
                            dispose()
                        } else {
                            tvGetCode?.text = "${60 - t}${getString(R.string.dynamic_code_tips)}"
                        }
                    }
                })
        // The disposable is also kept in subscribe so onDestroyView can stop the ticks before they
        // touch views that no longer exist.
        addSubscription(subscribe)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        subscribe?.dispose()
    }

    override fun getCodeSuccess() {
        startTimer()
    }

    override fun loginSuccess(data: Token?) {
        // data must be non-null here, and its auth_token becomes the app-wide token before user
        // info is fetched.
        App.token = data!!.auth_token
        DataManager.fetchUserInfo()
        if (mFromGift) {
            DataManager.gift()
        }
        closeKeyBoard()
        back()
    }

    companion object {
        /**
         * The keys "id" and "from" must match the ones read in handleArguments.
         */
        fun instance(unionId: String, mFromGift: Boolean): BindPhoneFragment {
            val bundle = Bundle()
            bundle.putString("id", unionId)
            bundle.putBoolean("from", mFromGift)
            val fragment = BindPhoneFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
