/*
 * Uploads a new avatar, with an optional nickname, as one multipart form. On success it refetches
 * the user profile through DataManager rather than calling back into the view, and on failure it
 * shows the server message.
 */
package solvivan.org.homeba_cn.presenter

import android.net.Uri
import android.text.TextUtils
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.CommonResponse
import solvivan.org.homeba_cn.data.net.DataManager
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.interfaces.UserInfoView
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * 我的资料：上传头像，成功后重新获取用户信息（界面随 UserEvent 刷新）
 */
class UserInfoPresenter(view: UserInfoView) : BasePresenter<UserInfoView>(view) {
    fun uploadAvatar(name: String, avatar: Uri) {
        val file = File(avatar.path)
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("avatar", file.name, RequestBody.create(MediaType.parse("image/*"), file))
        // An empty name leaves nickname out of the form, so only the avatar is sent.
        if (!TextUtils.isEmpty(name)) {
            builder.addFormDataPart("nickname", name)
        }
        // _method=PUT is added last as a plain form field; some servers read this convention as
        // the real method of a form post.
        val body = builder.addFormDataPart("_method", "PUT").build()
        val subscription = ServiceGenerator.userService().updateUserInfo(body)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object : RxSubscriber<CommonResponse<Any>>(view._getContext(), R.string.please_wait) {
                    override fun _onNext(t: CommonResponse<Any>) {
                        if (t.status) {
                            DataManager.fetchUserInfo()
                        } else {
                            ToastUtils.toast(t.message)
                        }
                    }
                })
        view.addSubscription(subscription)
    }
}
