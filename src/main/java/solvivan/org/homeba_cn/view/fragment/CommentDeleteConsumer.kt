/*
 * Handles a tap on an action in a comment's bottom dialog in CommentsFragment. It dismisses that
 * dialog, then either opens the report screen with the comment's id or shows a delete
 * confirmation. The confirmation dialog is built once and cached on the fragment, so its confirm
 * action deletes using the fragment's mTempCommentId and mTempPos as they are when pressed, not
 * this comment's id.
 */
package solvivan.org.homeba_cn.view.fragment

import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Comment
import solvivan.org.homeba_cn.utils.DialogUtils
import solvivan.org.homeba_cn.utils.Navigator
import io.reactivex.functions.Consumer

/**
 * Closes the comment's bottom dialog, then either navigates with the comment
 * or asks for confirmation before deleting it.
 */
internal class CommentDeleteConsumer(
        private val fragment: CommentsFragment,
        private val isReport: Boolean,
        private val comment: Comment
) : Consumer<Any> {
    override fun accept(it: Any) {
        fragment.mBottomDialog?.dismiss()
        if (isReport) {
            Navigator.toReport(fragment, comment.id)
        } else {
            if (fragment.mDeleteConfirmDialog == null) fragment.mDeleteConfirmDialog = DialogUtils.alertDialog(
                    fragment.mActivity,
                    fragment.getString(R.string.confirm_delete_comment),
                    fragment.getString(R.string.confirm),
                    fragment.getString(R.string.cancel),
                    {
                        fragment.mPresenter.delete(fragment.mTempCommentId, fragment.mTempPos)
                    }
            )
            fragment.mDeleteConfirmDialog?.show()
        }
    }
}
