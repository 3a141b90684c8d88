/*
 * Comment list callbacks: refresh, paging where null means the end, deleting by position, and
 * confirming an added comment.
 */
package solvivan.org.homeba_cn.view.interfaces

import solvivan.org.homeba_cn.data.domain.Comment

interface CommentsView : BaseView {
    fun refreshListData(arrayList: List<Comment>)
    fun loadMoreSuccess(arrayList: List<Comment>?)
    fun loadMoreFail()
    fun deleteCommentSuccess(pos: Int)
    fun addCommentSuccess()
}
