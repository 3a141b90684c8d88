/*
 * Handles the share button on a scene detail fragment by reading its current scene and keeping its
 * share dialog on it. The analytics event is sent before the scene check, so every click is
 * counted. The dialog is built on the first click with a scene and is shown again on later clicks.
 */
package solvivan.org.homeba_cn.view.fragment

import android.view.View
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.ShareBean
import solvivan.org.homeba_cn.utils.DialogUtils
import com.umeng.analytics.MobclickAgent

class ShareClickListener(private val fragment: SceneDetailFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        MobclickAgent.onEvent(fragment.mActivity, "event_07")
        val scene = fragment.mScene
        if (scene != null) {
            // The !! operators throw if the scene's sub_title, img_after or title is null.
            val shareBean = ShareBean(
                    scene.sub_title!!,
                    "h5/scenes/${scene.id}",
                    scene.img_after!!,
                    scene.title!!, "scene", scene.id)

            if (fragment.mShareDialog == null) {
                // The lambda passed to the dialog shows a progress dialog with the please_wait
                // text.
                fragment.mShareDialog = DialogUtils.shareDialog(fragment.mActivity, shareBean) {
                    DialogUtils.showProgress(fragment.mActivity, fragment.getString(R.string.please_wait))
                }
            }
            fragment.mShareDialog?.show()
        }
    }
}
