package solvivan.org.homeba_cn.view.adapter

import solvivan.org.homeba_cn.data.domain.Comment
import solvivan.org.homeba_cn.view.base.SupportFragment
import com.chad.library.adapter.base.BaseViewHolder

class CommentsAdapter(
    item: Int,
    mData: MutableList<Comment>,
    val fragment: SupportFragment,
    val type: Int = 0
) : BaseListAdapter<Comment, BaseViewHolder>(item, mData) {

    override fun convert(helper: BaseViewHolder?, comment: Comment?) {
        if (comment != null) {
            helper!!.itemView.context
        }

    }

}
