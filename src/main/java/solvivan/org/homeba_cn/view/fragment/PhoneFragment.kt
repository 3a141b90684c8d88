/*
 * Shows the current user's mobile number and opens the bind-new-phone flow from its button.
 * refreshInfo reads the number when the view is built and again on every UserEvent from the
 * EventBus, so the label follows later changes to the user.
 */
package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.view.View
import solvivan.org.homeba_cn.App
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.event.UserEvent
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.presenter.BasePresenter
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.BaseView
import kotlinx.android.synthetic.main.fragment_phone.*

class PhoneFragment :BaseFragment<HomeActivity,BasePresenter<BaseView>>(){
    override fun initData() {
        // Reload the shown number whenever the user data changes
        addSubscription(
                EventBus.toObservable(UserEvent::class.java).subscribe {
                    refreshInfo()
                }
        )
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        title.text = getString(R.string.phone)
        back.setOnClickListener { back() }
        refreshInfo()
        tvBindNewPhone.setOnClickListener {
            Navigator.bindNewPhone(this)
        }
    }

    override val resId: Int
        get() = R.layout.fragment_phone

    fun refreshInfo(){
        // With no current user the safe call yields null, and the label is given null text.
        tvCurrPhone.text = App.getCurrentUser()?.mobile
    }
}
