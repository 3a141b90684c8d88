/*
 * Holds one message's text, time and link, plus a type and an unread count.
 */
package solvivan.org.homeba_cn.data.domain

class Message {
    var title: String? = null
    var content: String? = null
    var created_at: String? = null
    var url_schema: String? = null
    //消息类型（system / order）和未读数，见 messages/type
    var type: String? = null
    var unread: Int = 0
}
