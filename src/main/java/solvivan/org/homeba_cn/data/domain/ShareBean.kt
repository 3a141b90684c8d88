package solvivan.org.homeba_cn.data.domain

//分享内容，url 为相对 web host 的路径
class ShareBean(
    val content: String?,
    val url: String,
    val picture: String,
    val title: String,
    val type: String,
    val type_id: Int
)
