/*
 * Uploads share-home application pictures to OSS, then registers them with the app server through
 * a chain of calls. onCreate must run first: it reads the OSS endpoint and bucket from the app's
 * manifest metadata and builds the OSS client that uploadPics2oss needs. uploadPics2oss stores
 * each picture under a dated key, joins the keys with commas and hands them to uploadPic.
 * uploadPic posts the keys to the server, and a successful response carries an id that it passes
 * to applyForShareHome to file the application. Each step reports failure to the view with a
 * toast, and every subscription is registered through view.addSubscription.
 */
package solvivan.org.homeba_cn.presenter

import android.content.pm.PackageManager
import android.net.Uri
import solvivan.org.homeba_cn.App
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.CommonResponse
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.UrlManager
import solvivan.org.homeba_cn.data.net.api.UserAPI
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.utils.DateFormatter
import solvivan.org.homeba_cn.utils.LogUtils
import solvivan.org.homeba_cn.utils.MultipartUploader
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.interfaces.SxjApply2View
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider
import io.reactivex.Flowable
import kotlin.properties.Delegates

/**
 * @Description 分享家第一次申请之后上传申请图片
 */
class SxjApply2Presenter(view:SxjApply2View) : BasePresenter<SxjApply2View>(view){
    /**
     * Assigned only in onCreate; the notNull delegate throws IllegalStateException if
     * uploadPics2oss reads it before onCreate has run.
     */
    private var oss: OSS by Delegates.notNull()
    /**
     * Both are read from manifest metadata in loadConfiguration and stay null if the package
     * lookup fails; the endpoint goes to OSSClient and the bucket to each MultipartUploader.
     */
    private var endpoint:String?=null
    private var bucket:String?=null

    /**
     * 上传申请图片地址，成功后申请分享家
     */
    fun uploadPic(path: String) {
        // Second step of the chain: path is the comma-separated list of OSS keys built by
        // uploadPics2oss, and a successful response's data is the id that applyForShareHome needs.
        ServiceGenerator.userService().applyPictures(path).compose(RxSchedulers.applySchedulers<CommonResponse<Int>>())
                ?.subscribeWith(object : RxSubscriber<CommonResponse<Int>>(){
                    override fun _onNext(t: CommonResponse<Int>) {
                        if(t.status){
                            applyForShareHome(t.data!!)
                        }else{
                            view.onUploadFail()
                            ToastUtils.toast(t.message)
                        }
                    }

                    // Transport and parsing errors land here rather than in _onNext, and the view
                    // gets the same upload-failure callback as a rejected response.
                    override fun _onError(msg: String): Boolean {
                        view.onUploadFail()
                        ToastUtils.toast(R.string.upload_fail)
                        return super._onError(msg)
                    }
                }).let { view.addSubscription(it) }

    }

    /**
     * 申请分享家
     * @see UserAPI
     */
    fun applyForShareHome(id : Int){
        // Final step: a true status means the application was accepted, while a false status shows
        // the server's message and calls onApplyFail.
        ServiceGenerator.userService().applyForShareHome(id)
                .compose(RxSchedulers.applySchedulers<CommonResponse<Any>>())
                ?.subscribeWith(object : RxSubscriber<CommonResponse<Any>>(){
                    override fun _onNext(t: CommonResponse<Any>) {
                        if(t.status){
                            view.onApplySuccess()
                        }else{
                            view.onApplyFail()
                            ToastUtils.toast(t.message)
                        }
                    }

                    override fun _onError(msg: String): Boolean {
                        view.onUploadFail()
                        ToastUtils.toast(R.string.upload_fail)
                        return super._onError(msg)
                    }
                }).let { view.addSubscription(it) }
    }

    override fun onCreate() {
        super.onCreate()
        // A NameNotFoundException is only logged, so the client setup below still runs with
        // whatever endpoint and bucket were set.
        try {
            loadConfiguration()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // OSS credentials are not stored in the app; the provider asks the server's oss/sts path
        // for temporary STS tokens.
        val credentialProvider = OSSAuthCredentialsProvider(UrlManager.hostSite + "oss/sts") // 临时凭证（STS）由服务器发放
        val conf = ClientConfiguration()
        conf.connectionTimeout = 15 * 1000 // 连接超时，15秒
        conf.socketTimeout = 15 * 1000 // socket超时，15秒
        conf.maxConcurrentRequest = 5 // 最大并发请求数，5个
        conf.maxErrorRetry = 2 // 失败后最大重试次数，2次
        OSSLog.enableLog()
        oss = OSSClient(view._getContext(), endpoint, credentialProvider, conf)
    }

    private fun loadConfiguration(){
        // GET_META_DATA is needed for metaData to be filled in on the returned ApplicationInfo.
        val info = App.application.packageManager.getApplicationInfo(App.application.packageName, PackageManager.GET_META_DATA)
        endpoint=info.metaData.getString("com.alibaba.app.oss_endpoint")
        bucket = info.metaData.getString("com.alibaba.app.oss_bucketname")
    }

    /**
     * 先上传到 oss，然后把 oss 地址上传到服务器
     * @param list 图片资源 uri
     */
    fun uploadPics2oss(list : List<Uri>){

        val ossPath = StringBuilder()
        // The whole list is emitted as one item, so every picture is uploaded inside a single map
        // call, one after another in list order, and the subscriber fires once, after the last
        // upload.
        Flowable.just(list)
                .map {
                    for (url in it) {
                        val file = "uploads/assets/apply_pictures/" + DateFormatter.currentDate()
                        // The key combines a per-day folder with the current time in milliseconds,
                        // so pictures uploaded on the same day share a folder and are named by
                        // timestamp.
                        val store = file+ "/" + System.currentTimeMillis() + ".jpg"//命名为 uploads/assets/apply_pictures/当前日期/当前时间.jpg
                        val multipartUploader = MultipartUploader(oss, bucket, store, url.path)
                        val uploaded = multipartUploader.upload()
                        LogUtils.debugDefaultTag("oss path:" + uploaded)
                        // The key itself, not the upload result, is collected, each one followed
                        // by a comma.
                        ossPath.append(store).append(",")
                    }
                }
                .compose<Unit>(RxSchedulers.applySchedulers<Unit>())
                .subscribe({
                    // Drops the trailing comma: keys k1 and k2 give "k1,k2," here, and "k1,k2" is
                    // sent.
                    val path = ossPath.toString().substring(0, ossPath.length - 1)
                    uploadPic(path)
                }, {
                    // Any exception thrown by an upload inside map ends the stream here, so no
                    // server call is made and the keys already collected are discarded.
                    view.onUploadFail()
                    ToastUtils.toast(R.string.upload_fail)
                }).let { view.addSubscription(it) }
    }



}
