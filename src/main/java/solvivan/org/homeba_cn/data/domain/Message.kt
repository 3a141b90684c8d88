package solvivan.org.homeba_cn.data.domain

class Message {
    var title: String? = null
    var content: String? = null
    var created_at: String? = null
    var url_schema: String? = null
}
