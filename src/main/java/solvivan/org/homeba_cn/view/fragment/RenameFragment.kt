/*
 * Edits the current user's nickname. The field is prefilled with the stored nickname, and the Save
 * button in the title bar sends a non-empty name to RenamePresenter. The RenameView success
 * callback leaves the screen through back().
 */
package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import solvivan.org.homeba_cn.App
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.presenter.RenamePresenter
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.RenameView
import kotlinx.android.synthetic.main.fragment_rename.*

class RenameFragment : BaseFragment<HomeActivity, RenamePresenter>(), RenameView {

    override fun initPresenter(): RenamePresenter = RenamePresenter(this)

    override val resId: Int
        get() = R.layout.fragment_rename

    override fun initView(view: View, savedInstanceState: Bundle?) {
        title.text = getString(R.string.rename)
        back.setOnClickListener { back() }
        forward.visibility = View.VISIBLE
        forward.text = getString(R.string.save)
        forward.setOnClickListener {
            val userName: String = etNickName.text.toString()
            // Only an empty field is rejected here, so a name made only of spaces still reaches
            // the presenter.
            if (TextUtils.isEmpty(userName))
                ToastUtils.toast(R.string.input_not_null)
            else{
                // The keyboard is closed before the request is sent.
                closeKeyBoard()
                mPresenter.updateUserInfo(userName, null)
            }
        }
        etNickName.requestFocus()
        etNickName.setText(App.getCurrentUser()?.nickname)
        // Puts the cursor after the prefilled name. With no nickname the text is empty and the
        // cursor sits at 0.
        etNickName.setSelection(etNickName.text.toString().length)
        openKeyBoard()
    }

    override fun initData() {
    }

    override fun success() {
        back()
    }
}
