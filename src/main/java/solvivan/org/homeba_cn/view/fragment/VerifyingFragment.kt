/*
 * Shows a fixed verification-in-progress screen that has back navigation and loads no data.
 * instance(type) stores the type in the arguments under "type", handleArguments reads it back, and
 * initView replaces the heading with the step-two text only when the type is 2.
 */
package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.view.View

import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.presenter.BasePresenter
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.BaseView

import kotlinx.android.synthetic.main.fragment_verifying.*

class VerifyingFragment : BaseFragment<HomeActivity, BasePresenter<out BaseView>>() {
    // Stays 1 until handleArguments runs. If the "type" key is absent, Bundle.getInt gives 0,
    // which also keeps the default heading.
    private var mType: Int = 1

    override val resId: Int
        get() = R.layout.fragment_verifying

    override fun handleArguments(args: Bundle) {
        mType = args.getInt("type")
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        back.setOnClickListener { back() }
        title.visibility = View.INVISIBLE
        // second verification step
        if (mType == 2) {
            tvTitle.text = getString(R.string.verifying_step2)
        }
    }

    override fun initData() {
    }

    companion object {

        /**
         * Use this to create the fragment so that the type reaches handleArguments. Any value
         * other than 2 keeps the layout's own heading.
         */
        fun instance(type: Int): VerifyingFragment {
            val fragment = VerifyingFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }
}
