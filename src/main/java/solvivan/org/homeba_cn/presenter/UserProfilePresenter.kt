/*
 * Edits the user's profile and uploads an avatar to Alibaba Cloud OSS. onCreate must run first: it
 * reads the endpoint and bucket from the app's manifest metadata and builds the OSS client, which
 * gets temporary credentials from the server's STS address. uploadAvatar2oss uploads a local file
 * under a date- and time-based object key on the shared schedulers, then reports the key and local
 * path to the view. updateUserInfo sends the profile as a multipart form carrying a _method field
 * set to PUT.
 */
package solvivan.org.homeba_cn.presenter

import android.content.pm.PackageManager
import android.text.TextUtils
import solvivan.org.homeba_cn.App
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.CommonResponse
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.UrlManager
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.utils.DateFormatter
import solvivan.org.homeba_cn.utils.LogUtils
import solvivan.org.homeba_cn.utils.MultipartUploader
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.interfaces.UserProfileView
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import kotlin.properties.Delegates
import okhttp3.MultipartBody

/**
 * 用户资料模块的逻辑处理层
 * @see [UserProfileView]
 */

class UserProfilePresenter(view: UserProfileView) : BasePresenter<UserProfileView>(view) {
    /**
     * Filled from manifest metadata by loadConfiguration. Stays null if the package lookup throws,
     * because onCreate only prints that exception.
     */
    private var endpoint: String? = null
    private var bucket: String? = null

    /**
     * Delegates.notNull throws IllegalStateException if read before onCreate assigns it, so
     * uploadAvatar2oss needs onCreate to have run.
     */
    private var oss: OSS by Delegates.notNull<OSS>()
    /**
     * Object key of the latest upload. The background block sets it, and _onNext reads it after
     * the upload has emitted.
     */
    private var uploadObject: String = ""

    override fun onCreate() {
        super.onCreate()
        try {
            loadConfiguration()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        val credentialProvider = OSSAuthCredentialsProvider(UrlManager.hostSite + "oss/sts") // 临时凭证（STS）由服务器发放
        val config = ClientConfiguration()
        config.connectionTimeout = 15 * 1000 // 连接超时
        config.socketTimeout = 15 * 1000 // socket超时
        config.maxConcurrentRequest = 5 // 最大并发请求数
        config.maxErrorRetry = 2 // 失败后最大重试次数
        OSSLog.enableLog()
        oss = OSSClient(view._getContext(), endpoint, credentialProvider, config)
    }


    /**
     * 更新用户资料
     *
     * @param name 用户昵称
     * @param avatar 头像路径
     * @param birthday 用户生日
     * @param occupation 用户职业
     * @param city 所在地
     */
    fun updateUserInfo(name: String? = "", avatar: String? = "", birthday: String? = "",
                       occupation: String? = "", city: Int = 0) {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        if (!TextUtils.isEmpty(avatar))
            builder.addFormDataPart("avatar", avatar)
        if (!TextUtils.isEmpty(name))
            builder.addFormDataPart("nickname", name)
        // Birthday is always added, even when null or empty, while avatar and nickname are skipped
        // in that case.
        builder.addFormDataPart("birthday", birthday)
        // A null or empty occupation is sent as the literal "none" rather than left out.
        if (TextUtils.isEmpty(occupation))
            builder.addFormDataPart("trade", "none")
        else
            builder.addFormDataPart("trade", occupation)
        // A city id of 0, the default, leaves the city_id field out of the form.
        if (city != 0)
            builder.addFormDataPart("city_id", city.toString())

        val requestBody = builder.addFormDataPart("_method", "PUT").build()

        class UpdateUserInfoSubscriber : RxSubscriber<CommonResponse<Any>>(view._getContext(), R.string.please_wait) {

            override fun _onNext(t: CommonResponse<Any>) {
                if (t.status) {
                    ToastUtils.toast(R.string.update_user_info_success)
                    view.updateUserInfoSuccess()
                } else
                    ToastUtils.toast(t.message)
            }

            override fun _onError(msg: String): Boolean {
                return super._onError(msg)
            }
        }

        val subscription = ServiceGenerator.userService().updateUserInfo(requestBody).compose(RxSchedulers.applySchedulers())
            ?.subscribeWith(UpdateUserInfoSubscriber())
        view.addSubscription(subscription)
    }

    @Throws(PackageManager.NameNotFoundException::class)
    private fun loadConfiguration() {

        // Reads this app's own manifest meta-data. getApplicationInfo declares
        // NameNotFoundException, which onCreate catches.
        val ai = App.application.packageManager
            .getApplicationInfo(App.application.packageName,
                PackageManager.GET_META_DATA)
        endpoint = ai.metaData.getString("com.alibaba.app.oss_endpoint")
        bucket = ai.metaData.getString("com.alibaba.app.oss_bucketname")
    }

    /**
     * 上传头像到OSS，成功后把对象路径和本地路径交给界面
     */
    fun uploadAvatar2oss(path: String) {
        val subscription = Flowable.create<String>({
            try {
                // For example, if currentDate returns D and the clock reads T milliseconds, the
                // key is uploads/assets/users/D/T.jpg; the millisecond part keeps uploads on the
                // same day apart.
                uploadObject = "uploads/assets/users/" +
                    DateFormatter.currentDate() + "/" +
                    System.currentTimeMillis() + ".jpg"
                // upload() is called synchronously inside the emitter, so a thrown exception
                // reaches onError and no onNext follows. The returned OSS path is only logged.
                val ossPath = MultipartUploader(oss, bucket, uploadObject, path).upload()
                LogUtils.debugDefaultTag("oss path:$ossPath")
                // Emits the local path, not the OSS path; _onNext pairs it with uploadObject for
                // the view.
                it.onNext(path)
                it.onComplete()
            } catch (e: Exception) {
                it.onError(e)
                e.printStackTrace()
            }
        }, BackpressureStrategy.DROP)
            .compose(RxSchedulers.applySchedulers())
            .subscribeWith(object : RxSubscriber<String>(view._getContext(), R.string.please_wait) {

                override fun _onNext(t: String) {
                    view.uploadAvatarSuccess(uploadObject, t)
                }

                // Returns true to ask the base subscriber to show the wait dialog during the
                // upload.
                override fun shouldShowDialog(): Boolean {
                    return true
                }
            })
        view.addSubscription(subscription)
    }


}
