/*
 * Shows the new-user gift screen. initView gives it a transparent title bar, a back button and a
 * hidden divider, and wires the action button. initData asks DataManager.gift for the gift and
 * shows its price as an integer. The action button depends on App.isOnLine(): when online it calls
 * DataManager.gift() with no callback and leaves the screen, otherwise it opens login.
 */
package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import solvivan.org.homeba_cn.App
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.net.DataManager
import solvivan.org.homeba_cn.presenter.BasePresenter
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.BaseView

class GiftFragment : BaseFragment<HomeActivity, BasePresenter<out BaseView>>() {
    override val resId: Int
        get() = R.layout.fragment_gift

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // The shared title bar is made transparent here, so the layout's background shows through
        // behind the title.
        view.findViewById<RelativeLayout>(R.id.titleBar).setBackgroundColor(context.resources.getColor(android.R.color.transparent))
        val back = view.findViewById<ImageView>(R.id.back)
        back.setOnClickListener {
            back()
        }
        view.findViewById<TextView>(R.id.title).text = getString(R.string.new_user_gift)
        view.findViewById<View>(R.id.titleDivider).visibility = View.INVISIBLE
        view.findViewById<TextView>(R.id.action).setOnClickListener {
            if (App.isOnLine()) {
                DataManager.gift()
                back()
            } else {
                Navigator.toLogin(this, true)
            }
        }
    }

    override fun initData() {
        DataManager.gift {
            // The safe calls skip the update if the callback runs after the fragment's view has
            // been destroyed.
            view?.findViewById<TextView>(R.id.price)?.text = it.price.toInt().toString()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
