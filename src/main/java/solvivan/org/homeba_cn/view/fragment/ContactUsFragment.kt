/*
 * Shows a contact screen where tapping the WeChat row copies a fetched WeChat ID to the clipboard
 * and tapping mail hands off to Navigator.openMail. The presenter built in initPresenter is asked
 * for contacts in initData and answers through refreshData, which fills mWeChat for copy to read.
 */
package solvivan.org.homeba_cn.view.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.presenter.ContactUsPresenter
import solvivan.org.homeba_cn.data.domain.Contact
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.ContactUsView
import kotlinx.android.synthetic.main.fragment_contact_us.*

/**
 * 联系我们
 */
class ContactUsFragment : BaseFragment<HomeActivity, ContactUsPresenter>(), ContactUsView {
    override val resId: Int
        get() = R.layout.fragment_contact_us
    // Stays null until refreshData runs. It goes back to null when the contact or its we_chat is
    // null, so an early tap copies null.
    private var mWeChat: String? = null
    override fun initView(view: View, savedInstanceState: Bundle?) {
        title.text = getString(R.string.contact_us)
        back.setOnClickListener { back() }
        wechat.setOnClickListener { copy() }
        mail.setOnClickListener { Navigator.openMail(this) }
    }

    fun copy() {
        // The non-null assertion throws if the fragment is not attached to a context.
        val clipboard = context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("Label", mWeChat)
        // Setting the primary clip replaces whatever the clipboard held before.
        clipboard.primaryClip = clipData
        ToastUtils.longToast(R.string.copy_wechat_num_success)
    }


    override fun initPresenter() = ContactUsPresenter(this)
    override fun initData() {
        mPresenter.fetchContacts()
    }

    override fun refreshData(data: Contact?) {
        mWeChat = data?.we_chat
    }
}
