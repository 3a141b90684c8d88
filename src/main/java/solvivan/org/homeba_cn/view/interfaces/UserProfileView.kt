/*
 * Profile edit results; an uploaded avatar reports its object key and local path.
 */
package solvivan.org.homeba_cn.view.interfaces

interface UserProfileView : BaseView {
    fun updateUserInfoSuccess()
    fun uploadAvatarSuccess(objectKey: String, localPath: String)
}
