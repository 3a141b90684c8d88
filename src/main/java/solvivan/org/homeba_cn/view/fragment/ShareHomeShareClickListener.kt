/*
 * Share-button handler for ShareHomeDetailFragment. It logs an analytics event and builds a
 * ShareBean from the fragment's shareHome. It then shows a share dialog that is created on the
 * first click and cached on the fragment. Picking a share target shows a please-wait progress
 * dialog.
 */
package solvivan.org.homeba_cn.view.fragment

import android.app.Activity
import android.view.View
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.ShareBean
import solvivan.org.homeba_cn.utils.DialogUtils
import com.umeng.analytics.MobclickAgent

internal class ShareHomeShareClickListener(private val fragment: ShareHomeDetailFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        MobclickAgent.onEvent(fragment.activity, "event_05")
        // Only the analytics event fires when shareHome is null.
        fragment.shareHome?.let {
            // sub_title, picture and title are force-unwrapped, so a share home missing any of
            // them throws here. The link path is "h5/share_homes/" followed by the id.
            val share = ShareBean(it.sub_title!!, "h5/share_homes/" + it.id, it.picture!!, it.title!!, "share_home", it.id)
            val activity: Activity = fragment.activity as Activity
            // The dialog is built once and reused, so later clicks show it with the ShareBean from
            // the first click.
            if (fragment.shareDialog == null) {
                fragment.shareDialog = DialogUtils.shareDialog(activity, share) {
                    //点击分享后
                    DialogUtils.showProgress(fragment.activity as Activity, fragment.getString(R.string.please_wait))
                }
            }
            fragment.shareDialog?.show()
        }

    }

}
