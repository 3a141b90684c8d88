/*
 * Sends a profile update to the user service as a multipart form and reacts to the outcome for a
 * RenameView. updateUserInfo builds the form, subscribes an inner subscriber and registers that
 * subscriber with the view. On a successful response, the subscriber refreshes user info through
 * DataManager before telling the view.
 */
package solvivan.org.homeba_cn.presenter

import android.net.Uri
import android.text.TextUtils
import solvivan.org.homeba_cn.data.domain.CommonResponse
import solvivan.org.homeba_cn.data.net.DataManager
import solvivan.org.homeba_cn.data.net.ServiceGenerator
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.interfaces.RenameView
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class RenamePresenter(view: RenameView) : BasePresenter<RenameView>(view) {
    fun updateUserInfo(name: String, avatar: Uri?) {
        var subscriber: UpdateUserInfoSubscriber? = null
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        if (avatar != null) {
            // The file is built from the Uri's path, so avatar is expected to point to a local
            // file path.
            val file = File(avatar.path)
            builder.addFormDataPart("avatar", file.name, RequestBody.create(MediaType.parse("image/*"), file))
        }
        if (!TextUtils.isEmpty(name)) {
            builder.addFormDataPart("nickname", name)
        }
        // Either the avatar or the nickname part may be missing, but _method=PUT is always added,
        // so the form is never empty.
        val body = builder.addFormDataPart("_method", "PUT").build()

        ServiceGenerator.userService().updateUserInfo(body)
                .compose(RxSchedulers.applySchedulers())
                ?.subscribeWith(UpdateUserInfoSubscriber().also { subscriber = it })

        view.addSubscription(subscriber)
    }

    private inner class UpdateUserInfoSubscriber : RxSubscriber<CommonResponse<Any>>() {

        override fun _onNext(t: CommonResponse<Any>) {
            if (!t.status) return ToastUtils.toast(t.message)
            DataManager.fetchUserInfo()
            view.success()
        }

        override fun _onError(msg: String): Boolean {
            return super._onError(msg)
        }
    }
}
