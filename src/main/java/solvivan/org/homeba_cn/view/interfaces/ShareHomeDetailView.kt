/*
 * Callbacks for share-home data, which may be null, and for successful comments and likes.
 */
package solvivan.org.homeba_cn.view.interfaces

import solvivan.org.homeba_cn.data.domain.ShareHome

interface ShareHomeDetailView : BaseView {
    fun refreshData(data: ShareHome?)
    fun addCommentSuccess()
    fun likeSuccess()
}
