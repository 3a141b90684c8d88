/*
 * Second step of reporting a comment: it shows a text box for details and submits the comment id,
 * the reason chosen on the previous screen and the typed text through Report2Presenter. instance()
 * packs the id and reason into the arguments bundle, and handleArguments reads them back under the
 * same keys. initView wires the submit button, and reportSuccess pops this screen when the
 * presenter calls back through Report2View.
 */
package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.presenter.Report2Presenter
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.Report2View

class Report2Fragment : BaseFragment<HomeActivity, Report2Presenter>(), Report2View {

    private lateinit var reason: String
    private var commentId: Int = 0

    override val resId: Int
        get() = R.layout.fragment_report2

    /**
     * The keys must match those written by instance(); a missing "id" reads as 0.
     */
    override fun handleArguments(args: Bundle) {
        this.reason = args.getString("content")
        this.commentId = args.getInt("id")
    }

    override fun initPresenter() = Report2Presenter(this)

    override fun initData() {

    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.title).text = getString(R.string.report1)
        requireView().findViewById<ImageView>(R.id.back).setOnClickListener {
            closeKeyBoard()
            back()
        }
        requireView().findViewById<TextView>(R.id.forward).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.forward).text = getString(R.string.submit)
        requireView().findViewById<TextView>(R.id.forward).setOnClickListener {
            val value = requireView().findViewById<EditText>(R.id.etContent).text.toString()
            // isEmpty only checks length, so input made only of spaces passes and is sent.
            if (TextUtils.isEmpty(value)) {
                ToastUtils.toast(R.string.please_input_report_content)
                return@setOnClickListener
            }
            closeKeyBoard()
            // Sends the stored id and reason together with the typed details; the screen stays
            // open until reportSuccess runs.
            mPresenter.report(commentId, reason, value)

        }
    }

    override fun reportSuccess() {
        back()
    }

    companion object {
        fun instance(commentId: Int, reason: String): Report2Fragment {
            val bundle = Bundle()
            bundle.putInt("id", commentId)
            bundle.putString("content", reason)
            val fragment = Report2Fragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
