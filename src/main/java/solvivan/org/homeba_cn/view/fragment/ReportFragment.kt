/*
 * First step of reporting a comment: a list of reason entries, each opening the detail screen for
 * the same comment. instance() stores the comment id in the arguments under "id", handleArguments
 * copies it into commentId, and initView attaches click listeners to the reason views and the back
 * arrow. Each listener passes the reason as a localized string resource. The text handed on to the
 * next screen, and submitted from there, therefore follows the device language.
 */
package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.presenter.BasePresenter
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.BaseView

class ReportFragment : BaseFragment<HomeActivity, BasePresenter<BaseView>>() {

    /**
     * Stays 0 until handleArguments runs, and also when the bundle has no "id" entry.
     */
    private var commentId: Int = 0

    override val resId: Int
        get() = R.layout.fragment_report

    override fun handleArguments(args: Bundle) {
        commentId = args.getInt("id")
    }

    override fun initData() {

    }

    /**
     * The back arrow here just pops the screen, without the closeKeyBoard call the detail screen
     * makes.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.back).setOnClickListener {
            back()
        }
        requireView().findViewById<TextView>(R.id.title).text = getString(R.string.report1)
        // Each entry maps one view id to one reason string, so adding a reason needs a matching
        // view in fragment_report and a listener here.
        requireView().findViewById<TextView>(R.id.report_qz).setOnClickListener {
            Navigator.toReport2(this, commentId, getString(R.string.report_qizha))
        }
        requireView().findViewById<TextView>(R.id.report_sq).setOnClickListener {
            Navigator.toReport2(this, commentId, getString(R.string.report_seqing))
        }
        requireView().findViewById<TextView>(R.id.report_ydxw).setOnClickListener {
            Navigator.toReport2(this, commentId, getString(R.string.report_youdao))
        }
        requireView().findViewById<TextView>(R.id.report_bshxx).setOnClickListener {
            Navigator.toReport2(this, commentId, getString(R.string.report_bushi))
        }
        requireView().findViewById<TextView>(R.id.report_wffz).setOnClickListener {
            Navigator.toReport2(this, commentId, getString(R.string.report_weifa))
        }
        requireView().findViewById<TextView>(R.id.report_sr).setOnClickListener {
            Navigator.toReport2(this, commentId, getString(R.string.report_saorao))
        }
        requireView().findViewById<TextView>(R.id.report_wg).setOnClickListener {
            Navigator.toReport2(this, commentId, getString(R.string.report_weiguiyuanchuang))
        }
        requireView().findViewById<TextView>(R.id.report_wshq).setOnClickListener {
            Navigator.toReport2(this, commentId, getString(R.string.report_weishouquan))
        }
        requireView().findViewById<TextView>(R.id.report_others).setOnClickListener {
            Navigator.toReport2(this, commentId, getString(R.string.report_others))
        }
        requireView().findViewById<TextView>(R.id.report_qq).setOnClickListener {
            Navigator.toReport2(this, commentId, getString(R.string.report_qinquan))
        }
    }

    companion object {
        /**
         * Builds the bundle with the "id" key that handleArguments reads; Report2Fragment uses the
         * same key for the same value.
         */
        fun instance(commentId: Int): ReportFragment {
            val bundle = Bundle()
            bundle.putInt("id", commentId)
            val fragment = ReportFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
