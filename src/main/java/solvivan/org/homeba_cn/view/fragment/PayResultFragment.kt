/*
 * Shows the page after a payment with two buttons: one goes to the home page with orders, and the
 * other goes to the plain home page. instance stores the result type under "result_type", and
 * handleArguments reads it back into mResultType. initView only attaches the two click handlers.
 */
package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.view.View
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.presenter.BasePresenter
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_pay_result.*

class PayResultFragment : BaseFragment<HomeActivity, BasePresenter<*>>() {
    override val resId: Int get() = R.layout.fragment_pay_result

    override fun initData() {
    }

    private var mResultType: String = ""
    override fun handleArguments(args: Bundle) {
        super.handleArguments(args)
        // The key must match the one written in instance; the string is assigned to a non-null
        // field.
        mResultType=args.getString("result_type")
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {

        tvSeeMyOrders.setOnClickListener {
            // Unlike the other button, this call also passes the host activity.
            Navigator.pageToHomePageWithOrder(this, mActivity)
        }
        tvToHomePage.setOnClickListener {
            Navigator.pageToHomePage(this)
        }
    }


    companion object {
        fun instance(type: String): PayResultFragment {
            val args = Bundle()
            args.putString("result_type", type)
            val fragment = PayResultFragment()
            fragment.arguments = args
            return fragment
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()

    }
}
