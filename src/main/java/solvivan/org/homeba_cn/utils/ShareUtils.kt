/*
 * Shares content either through the Umeng social SDK or through the Android share chooser. share
 * builds a web card with a thumbnail and, only when the SDK reports success, sends a statistics
 * request with the caller's type and typeId. shareImage renders a view on an IO thread, writes it
 * to cacheDir/images/image.png, and then calls shareImgIntent on the main thread, which shares
 * that same fixed path. Because every image share overwrites that one file, the file must be fully
 * written before the intent is built; the Flowable chain ensures this.
 */
package solvivan.org.homeba_cn.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.support.v4.content.FileProvider
import android.text.TextUtils
import android.view.View
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * 分享工具类
 */
class ShareUtils {

    companion object {
        /**
         * @param title 标题
         * @param targetUrl 分享url
         * @param imageUrl 图片url
         * @param text 分享描述
         * @param shareMedia 分享渠道，微信微博等
         * @param typeId 分享统计用的id
         */
        public fun share(activity: Activity, title: String, targetUrl: String, imageUrl: String, text: String, shareMedia: SHARE_MEDIA, type: String, typeId: Int,
                         listener: () -> Unit) {
            // onStart runs the caller's listener when the SDK starts the share. Success, error and
            // cancel each show a toast labelled by platform, but only success is counted through
            // shareStatistics.
            var umShareListener = object : UMShareListener {
                override fun onStart(p0: SHARE_MEDIA?) {
                    listener()
                }

                override fun onResult(p0: SHARE_MEDIA) {
                    shareStatistics(type, typeId)
                    ToastUtils.toast(getPlatformString(p0) + " 分享成功啦")
                }

                override fun onError(p0: SHARE_MEDIA, p1: Throwable?) {
                    ToastUtils.toast(getPlatformString(p0) + " 分享失败啦\n" + p1?.message)
                    LogUtils.error("share:" + p1?.message)
                }

                override fun onCancel(p0: SHARE_MEDIA) {
                    ToastUtils.toast(getPlatformString(p0) + " 分享取消了")
                }
            }

            var image: UMImage
            // An empty imageUrl falls back to the launcher icon, so the card always has a
            // thumbnail.
            if (TextUtils.isEmpty(imageUrl)) {
                image = UMImage(activity, R.mipmap.ic_launcher)
            } else {
                image = UMImage(activity, imageUrl)
            }

            var web = UMWeb(targetUrl)
            web.title = title
            web.setThumb(image)
            web.description = text

            // The text is set both as the share text and as the web card's description.
            ShareAction(activity).withText(text).withMedia(web).setCallback(umShareListener).setPlatform(shareMedia).share()
        }

        public fun getPlatformString(shareMedia: SHARE_MEDIA): String {
            // WeChat, WeChat Moments and Sina Weibo have names. Any other platform gets an empty
            // string, so its toast shows only the message.
            when (shareMedia) {
                SHARE_MEDIA.WEIXIN -> return "微信"
                SHARE_MEDIA.WEIXIN_CIRCLE -> return "微信朋友圈"
                SHARE_MEDIA.SINA -> return "新浪微博"
            }
            return ""
        }

        public fun shareImage(context: Context, view: View, text: String) {
            // An exception thrown in this block is passed to the error callback rather than to
            // onNext. This covers a failed bitmap creation as well as the IOException rethrown by
            // saveBitmap.
            Flowable.create<Boolean>({
                val bitmap = loadBitmapFromView(view)
                saveBitmap(context, bitmap)
                it.onNext(true)
            }, BackpressureStrategy.DROP)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnRequest {
                    ToastUtils.toast(context.getString(R.string.wait_message))
                }
                .subscribe({
                    shareImgIntent(context, text)
                }, {
                    ErrorHandler.handleError(it)
                    ToastUtils.toast(R.string.share_error)
                })
        }

        /**
         * The bitmap uses the view's current size. createBitmap throws for a view that has not
         * been laid out yet (width or height of 0).
         */
        public fun loadBitmapFromView(v: View): Bitmap {
            val b = Bitmap.createBitmap(v.width, v.height,
                Bitmap.Config.ARGB_8888)
            val c = Canvas(b)
            // The canvas is filled with white first, so transparent parts of the view come out
            // white instead of clear.
            c.drawColor(Color.WHITE)
            v.draw(c)
            return b
        }

        public fun saveBitmap(context: Context, b: Bitmap) {
            val path = context.cacheDir
            val dir = File(path, "images")
            dir.mkdirs()
            val fileName = "image.png"
            // The file name is fixed, so each call replaces the previous image, and shareImgIntent
            // must rebuild exactly this path.
            val file = File(dir.toString() + "/" + fileName);

            try {
                val fout = FileOutputStream(file)
                // PNG is lossless, so the quality value of 100 has no effect.
                b.compress(Bitmap.CompressFormat.PNG, 100, fout)
                fout.close()
            } catch (e: IOException) {
                e.printStackTrace()
                // The exception is rethrown so that the calling Flowable reports it through its
                // error path.
                throw e
            }

        }

        public fun shareImgIntent(context: Context, text: String) {
            val path = context.cacheDir
            val dir = File(path, "images")
            val imagePath = File(dir, "image.png")
            // getUriForFile throws if this authority or the images directory is not set up for the
            // FileProvider.
            val contentUri = FileProvider.getUriForFile(
                context, "org.beyondimagine.fileprovider",
                imagePath)
            if (contentUri != null) {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.type = "image/*"
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                shareIntent.putExtra(Intent.EXTRA_TEXT, text)
                context.startActivity(Intent.createChooser(shareIntent,
                    context.getString(R.string.share_title)))
            }
        }

        public fun shareStatistics(type: String, typeId: Int) {
            // This request is fire-and-forget: results are ignored, and errors go to
            // RxSubscriber's default handling.
            val disposable = ServiceGenerator.configService().shareStatistics(type, typeId)
                .compose(RxSchedulers.applySchedulers())
                ?.subscribeWith(object : RxSubscriber<Any>() {
                    override fun _onNext(t: Any) {
                        //doNoting
                    }

                    override fun _onError(msg: String): Boolean {
                        return super._onError(msg)
                    }
                })
        }
    }
}
