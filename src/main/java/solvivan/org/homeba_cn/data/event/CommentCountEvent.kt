package solvivan.org.homeba_cn.data.event

//评论数变化，type 为 CommentsFragment.TYPE_*
class CommentCountEvent(val type: Int, val count: Int)
