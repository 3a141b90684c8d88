package solvivan.org.homeba_cn.view.interfaces

interface UserProfileView : BaseView {
    fun updateUserInfoSuccess()
    fun uploadAvatarSuccess(t: String, t1: String)
}
