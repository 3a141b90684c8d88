/*
 * Creates the app's dialogs: a progress dialog, message and confirm dialogs, a gift popup and an
 * animated bottom share sheet. Two companion fields, mProgress and messageDialog, hold at most one
 * progress dialog and one message dialog at a time. Callers pair showProgress with hideProgress,
 * and the message dialog clears itself from its own button. The other builders make a new dialog
 * on every call and mostly return it unshown, so the caller must call show().
 * shareDialog(ShareBean) builds the target URL and passes on to the full shareDialog, whose
 * buttons hand the data to ShareUtils.share.
 */
package solvivan.org.homeba_cn.utils

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.os.Looper
import android.support.design.widget.BottomSheetDialog
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.ShareBean
import solvivan.org.homeba_cn.data.net.UrlManager
import solvivan.org.homeba_cn.view.activity.HomeActivity
import com.umeng.socialize.bean.SHARE_MEDIA
import com.zhy.autolayout.utils.AutoUtils

@SuppressLint("InflateParams")
@Suppress("NAME_SHADOWING")
class DialogUtils {
    companion object {
        /**
         * The single progress dialog shared by progressDialog, showProgress and hideProgress; null
         * means none is open.
         */
        private var mProgress: AlertDialog? = null
        fun hideProgress() {
            mProgress?.dismiss()
            mProgress = null
        }
        /**
         * Dismisses and drops any earlier progress dialog before building a new one, so only the
         * newest stays referenced. It prepares a Looper if the calling thread has none, because
         * building a dialog needs one.
         */
        fun progressDialog(activity: Activity, msg: String): AlertDialog {
            if (mProgress != null) {
                mProgress?.dismiss()
                mProgress = null
            }
            if (Looper.myLooper() == null) {
                Looper.prepare()
            }
            val builder = AlertDialog.Builder(activity)
            val progress = View.inflate(activity, R.layout.dialog_progress, null)
            builder.setView(progress)

            val tv = progress.findViewById<TextView>(R.id.tv_content)
            tv.text = msg
            // The back key cannot close it, so hideProgress is the way to remove it.
            builder.setCancelable(false)

            mProgress = builder.create()
            return mProgress!!
        }

        /**
         * Builds through progressDialog and then shows the stored instance.
         */
        fun showProgress(activity: Activity, msg: String) {
            progressDialog(activity, msg)
            mProgress?.show()
        }

        /**
         * The single open message dialog, cleared by dismissMessageDialog.
         */
        private var messageDialog: AlertDialog? = null
        fun dismissMessageDialog(){
            messageDialog?.dismiss()
            messageDialog = null
        }
        fun alertDialog(
                activity: HomeActivity,
                title:String,
                message:String,
                listener:(()->Unit)? = null): AlertDialog? {
            // When a message dialog already exists, the new title, message and listener are
            // ignored and the existing dialog is returned unchanged.
            if (messageDialog == null) {
                val builder = AlertDialog.Builder(activity)
                val messageView = View.inflate(activity, R.layout.dialog_message, null)
                AutoUtils.auto(messageView)
                // The field is cleared before the listener runs, so a listener that calls
                // alertDialog again gets a fresh dialog rather than the closing one.
                messageView.findViewById<TextView>(R.id.btn).setOnClickListener {
                    dismissMessageDialog()
                    listener?.invoke()
                }
                messageView.findViewById<TextView>(R.id.tvTitle).text = title
                messageView.findViewById<TextView>(R.id.tvMessage).text = message

                builder.setView(messageView)
                builder.setCancelable(false)
                // builder.show() creates and displays the dialog at once, unlike the other
                // builders here.
                messageDialog = builder.show()
            }
            return messageDialog
        }

        /**
         * Uses the standard title and message layout. title defaults to empty. Each button runs
         * its listener and then dismisses the dialog. The result is not shown.
         */
        fun alertDialog(
                activity: Activity,
                msg: String,
                posTitle: String,
                negTitle: String,
                listener1: (()->Unit)? = null,
                listener2: (()->Unit)? = null,
                title: String = ""
        ): AlertDialog? {
            val builder = AlertDialog.Builder(activity)
            builder.setMessage(msg)
                    .setTitle(title)
                    .setPositiveButton(posTitle, { dialog, _ ->
                        listener1?.invoke()
                        dialog.dismiss()
                    })
                    .setNegativeButton(negTitle, { dialog, _ ->
                        listener2?.invoke()
                        dialog.dismiss()
                    })
            return builder.create()
        }
        /**
         * Same contract as the plain confirm dialog, but on a custom layout. posTitle and
         * listener1 go to confirm, negTitle and listener2 go to cancel, and the back key cannot
         * close it.
         */
        fun giftAlertDialog(
                activity: HomeActivity,
                msg: String,
                posTitle: String,
                negTitle: String,
                listener1:(()->Unit)? = null,
                listener2:(()->Unit)? = null ): AlertDialog? {
            val builder = AlertDialog.Builder(activity)
            val alertView = View.inflate(activity, R.layout.dialog_alert, null)
            AutoUtils.auto(alertView)
            builder.setView(alertView)
            builder.setCancelable(false)
            alertView.findViewById<TextView>(R.id.cancel).text = negTitle
            alertView.findViewById<TextView>(R.id.confirm).text = posTitle
            // The dialog is created before the click handlers are attached, so the handlers can
            // capture it and dismiss it.
            val alertDialog = builder.create()
            alertView.findViewById<TextView>(R.id.cancel).setOnClickListener{
                listener2?.invoke()
                alertDialog.dismiss()
            }
            alertView.findViewById<TextView>(R.id.confirm).setOnClickListener{
                listener1?.invoke()
                alertDialog.dismiss()
            }
            alertView.findViewById<TextView>(R.id.message).text = msg
            return alertDialog
        }
        /**
         * A tap anywhere on the content runs listener but leaves the dialog open. Only the close
         * icon dismisses it.
         */
        fun giftDialog(activity: Activity, string: String, listener: () -> Unit): AlertDialog? {
            val builder = AlertDialog.Builder(activity, R.style.giftDialog)
            val alertView = View.inflate(activity, R.layout.dialog_gift, null)
            AutoUtils.auto(alertView)
            builder.setView(alertView)
            builder.setCancelable(false)
            val alertDialog = builder.create()
            alertView.findViewById<TextView>(R.id.tvGift).text = string
            alertView.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
                alertDialog.dismiss()
            }
            alertView.setOnClickListener {
                listener()
            }
            return alertDialog
        }
        fun shareDialog(activity: Activity, shareBean: ShareBean, listener: () -> Unit): BottomSheetDialog {
            val title = shareBean.title
            val content = shareBean.content
            val thumb = shareBean.picture
            val host = UrlManager.hostWeb.replace("https", "http", false)
            val url = host.substring(0, host.length) + shareBean.url
            val type = shareBean.type
            val type_id = shareBean.type_id
            // content!! throws if the bean has no content.
            return shareDialog(activity, title, content!!, thumb, url, type, type_id, listener)
        }
        fun shareDialog(activity: Activity, title: String, content: String, thumb: String, target: String, type: String, type_id: Int, listener: () -> Unit): BottomSheetDialog {
            val dialog = BottomSheetDialog(activity)
            val view = View.inflate(activity, R.layout.dialog_share, null)
            view.findViewById<ImageView>(R.id.shareClose).setOnClickListener { dialog.dismiss() }
            // Each platform button shares with its own SHARE_MEDIA value and leaves the sheet
            // open.
            view.findViewById<TextView>(R.id.shareWeibo).setOnClickListener {
                ShareUtils.share(activity, title, target, thumb, content, SHARE_MEDIA.SINA, type, type_id, listener)
            }
            view.findViewById<TextView>(R.id.shareWechat).setOnClickListener {
                ShareUtils.share(activity, title, target, thumb, content, SHARE_MEDIA.WEIXIN, type, type_id, listener)
            }
            view.findViewById<TextView>(R.id.shareFriendCircle).setOnClickListener {
                ShareUtils.share(activity, title, target, thumb, content, SHARE_MEDIA.WEIXIN_CIRCLE, type, type_id, listener)
            }
            AutoUtils.auto(view)
            dialog.setContentView(view)
            // The Weibo button's starting offset is used as the base for all three buttons.
            val start = view.findViewById<TextView>(R.id.shareWeibo).translationY
            // The offset is start + 30·(1−v)² as v runs from 0 to 2. At v=0 it is start+30, at v=1
            // it is start, and at v=2 it is start+30 again. The 500, 600 and 700 ms durations
            // stagger the three buttons.
            val animOne = ValueAnimator.ofFloat(0F, 2F).setDuration(500)
            animOne.addUpdateListener { value ->
                val animatedValue = value.animatedValue as Float
                val pow = Math.pow((1 - animatedValue).toDouble(), 2.0).toFloat()
                view.findViewById<TextView>(R.id.shareWeibo).translationY = start + 30 * pow
            }

            val animTwo = ValueAnimator.ofFloat(0F, 2F).setDuration(600)
            animTwo.addUpdateListener { value ->
                val animatedValue = value.animatedValue as Float
                val pow = Math.pow((1 - animatedValue).toDouble(), 2.0).toFloat()
                view.findViewById<TextView>(R.id.shareWechat).translationY = start + 30 * pow
            }

            val animThree = ValueAnimator.ofFloat(0F, 2F).setDuration(700)
            animThree.addUpdateListener { value ->
                val animatedValue = value.animatedValue as Float
                val pow = Math.pow((1 - animatedValue).toDouble(), 2.0).toFloat()
                view.findViewById<TextView>(R.id.shareFriendCircle).translationY = start + 30 * pow
            }
            // The animations start only when the sheet is shown, not when it is built.
            dialog.setOnShowListener {
                animOne.start()
                animTwo.start()
                animThree.start()
            }
            return dialog
        }
    }
}
