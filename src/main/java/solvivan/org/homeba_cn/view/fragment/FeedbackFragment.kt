/*
 * Collects an optional contact and required feedback text and sends both through the presenter
 * when the title bar's forward button is tapped. That button stays disabled while the request
 * runs. The presenter answers through success, which toasts and leaves the screen, or through
 * fail, which re-enables the button so the user can send again.
 */
package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.presenter.FeedbackPresenter
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.FeedbackView
import kotlinx.android.synthetic.main.fragment_feedback.*

/**
 * 意见反馈：联系方式（选填）和反馈内容
 */
class FeedbackFragment : BaseFragment<HomeActivity, FeedbackPresenter>(), FeedbackView {

    override val resId: Int
        get() = R.layout.fragment_feedback

    override fun initPresenter() = FeedbackPresenter(this)

    override fun initView(view: View, savedInstanceState: Bundle?) {
        title.text = getString(R.string.feedback)
        back.setOnClickListener { back() }
        forward.visibility = View.VISIBLE
        forward.text = getString(R.string.feedback_submit)
        forward.setOnClickListener {
            val content = etContent.text.toString()
            // Whitespace-only input counts as empty. For example, "   " trims to "" and gets the
            // prompt toast instead of a request. The untrimmed text is what gets sent.
            if (TextUtils.isEmpty(content.trim())) {
                ToastUtils.toast(R.string.please_input_feedback)
            } else {
                closeKeyBoard()
                // Disabling before the call blocks double taps from sending twice; only fail turns
                // the button back on.
                forward.isEnabled = false
                mPresenter.feedback(etPhone.text.toString(), content)
            }
        }
    }

    override fun initData() {
    }

    override fun success() {
        ToastUtils.toast(R.string.feedback_success)
        back()
    }

    override fun fail() {
        forward.isEnabled = true
    }
}
