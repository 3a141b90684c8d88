/*
 * Binds comment rows: avatar and nickname from the optional user, plus content and creation time
 * as given. Each row has one click callback that receives the comment and its current position,
 * and the fragment decides what to do with it.
 */
package solvivan.org.homeba_cn.view.adapter

import android.widget.TextView
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Comment
import solvivan.org.homeba_cn.data.image.ImageLoader
import solvivan.org.homeba_cn.view.base.SupportFragment
import com.chad.library.adapter.base.BaseViewHolder

class CommentsListAdapter(
    item: Int,
    mData: MutableList<Comment>,
    val fragment: SupportFragment,
    val listener: (Comment, Int) -> Unit
) : BaseListAdapter<Comment, BaseViewHolder>(item, mData) {

    override fun convert(helper: BaseViewHolder?, comment: Comment?) {
        // A null item leaves the recycled row showing whatever it was last bound to.
        if (comment != null) {
            helper!!.itemView.run {
                // A null user passes a null avatar and shows no nickname.
                ImageLoader.display(context, findViewById(R.id.ivAvatar), comment.user?.avatar)
                findViewById<TextView>(R.id.tvNickName).text = comment.user?.nickname
                findViewById<TextView>(R.id.tvContent).text = comment.content
                // created_at is shown as given, without formatting.
                findViewById<TextView>(R.id.tvDate).text = comment.created_at
                //点击：自己的评论删除，别人的评论举报
                setOnClickListener { listener(comment, helper.layoutPosition) }
            }
        }

    }

}
