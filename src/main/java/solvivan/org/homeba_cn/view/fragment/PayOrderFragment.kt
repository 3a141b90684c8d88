/*
 * Shows an order's number and formatted total, lets the user choose one of two payment channels,
 * and sends the order id and chosen channel to the presenter's prePay. The presenter answers
 * through prePaySuccess with a charge string, which goes to Pingpp.createPayment; Pingpp then
 * reports the outcome through onActivityResult. The order comes in as the "obj" argument set by
 * instance, and initView dereferences it with !!, so the argument has to be present. mPayMethod is
 * written in the pay click handler just before each prePay call.
 */
package solvivan.org.homeba_cn.view.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.View
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Order
import solvivan.org.homeba_cn.data.event.OrderEvent
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.presenter.PayOrderPresenter
import solvivan.org.homeba_cn.utils.LogUtils
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.utils.PriceFormatter
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.PayOrderView
import com.jakewharton.rxbinding2.view.RxView
import com.pingplusplus.android.Pingpp
import kotlinx.android.synthetic.main.fragment_pay_order.*
import java.util.concurrent.TimeUnit

class PayOrderFragment : BaseFragment<HomeActivity, PayOrderPresenter>(), PayOrderView {
    override fun initPresenter() = PayOrderPresenter(this)

    companion object {
        fun instance(obj: Parcelable): PayOrderFragment {
            val args = Bundle()
            // The "obj" key has to match the one read in handleArguments.
            args.putParcelable("obj", obj)

            val fragment = PayOrderFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override val resId: Int get() = R.layout.fragment_pay_order

    override fun handleArguments(args: Bundle) {
        super.handleArguments(args)
        // The field stays null if the key is missing, and then initView throws when it formats the
        // total.
        this.mOrder = args.getParcelable("obj")
    }

    private var mOrder: Order? = null

    override fun initView(view: View, savedInstanceState: Bundle?) {
        back.setOnClickListener { back() }
        title.text = getString(R.string.pay_order)

        tvOrderNum.text = mOrder?.order_no
        tvTotalPrice.text = PriceFormatter.format(mOrder!!.total)

        // These two listeners make the boxes act as a radio pair: checking one clears the other.
        cbZhifubao.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) cbWechat.isChecked = false
        }
        cbWechat.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) cbZhifubao.isChecked = false
        }

        // A click toggles the box first and then this listener re-checks it, so tapping the
        // checked box can't leave both boxes empty.
        cbZhifubao.setOnClickListener { cbZhifubao.isChecked = true }
        cbWechat.setOnClickListener { cbWechat.isChecked = true }

        // throttleFirst keeps only the first click in each 500 ms window, so a quick double tap
        // sends one prePay request.
        RxView.clicks(tvActionPay).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            if (!cbWechat.isChecked && !cbZhifubao.isChecked) ToastUtils.toast(R.string.please_select_pay_method)
            else {
                // The pair is exclusive, so only one assignment runs; for example, with WeChat
                // checked the method is "wx".
                if (cbWechat.isChecked) mPayMethod = "wx"
                if (cbZhifubao.isChecked) mPayMethod = "alipay"
                mPresenter.prePay(mOrder!!.id, mPayMethod)
            }

        }

        // Preselects WeChat, and its listener clears the Alipay box.
        cbWechat.isChecked = true
    }

    override fun prePaySuccess(data: String) {
        // Pingpp opens its payment screen, and the result returns to onActivityResult with
        // Pingpp.REQUEST_CODE_PAYMENT.
        Pingpp.createPayment(this, data)
    }

    override fun initData() {

    }

    override fun simulatePaySuccess() {
        LogUtils.info("~~~:success")
        // Opens the result page with "success" without going through Pingpp.
        Navigator.pageToPayResultFragment(this, "success")
    }
    private var mPayMethod:String=""

    //success、fail、cancel
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //支付页面返回处理
        if (requestCode === Pingpp.REQUEST_CODE_PAYMENT) {
            // The intent and its extras must not be null for this request code, or these !! and
            // extras calls throw.
            val result = data!!.extras.getString("pay_result")
            /*  success 支付成功
                fail 支付失败
                cancel 支付取消*/
            val errorMsg = data.extras.getString("error_msg")//错误信息
            val extraMsg = data.extras.getString("extra_msg")//额外信息
            LogUtils.info("result:$result erroMsg:$errorMsg extraMsg:$extraMsg")
            // This is posted before the branch, so it fires for every outcome, including a result
            // string that matches no branch.
            EventBus.post(OrderEvent(null))
            when (result){
                "success"->{
                    Navigator.pageToPayResultFragment(this, "success")
                }
                "fail"->{
                    ToastUtils.toast(R.string.pay_order_fail)
                    // Fail and cancel show the same toast, then open the home page with orders
                    // after 3000 ms on the current thread's looper.
                    Handler().postDelayed({
                        Navigator.pageToHomePageWithOrder(this)
                    }, 3000)
                }
                "cancel"->{
                    ToastUtils.toast(R.string.pay_order_fail)
                    Handler().postDelayed({
                        Navigator.pageToHomePageWithOrder(this)
                    }, 3000)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
