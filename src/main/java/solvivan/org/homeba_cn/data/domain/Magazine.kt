/*
 * Holds one magazine article: text, cover, tags, an optional video url, a nullable comment count
 * and a like flag. It has no parceling.
 */
package solvivan.org.homeba_cn.data.domain

//杂志
class Magazine {
    var id: Int = 0
    var title: String? = null
    var sub_title: String? = null
    var picture: String? = null
    var tags: List<String>? = null
    var url_schema: String? = null
    var content: String? = null
    var picture_type: String? = null
    var video_url: String? = null
    var comment_count: Int? = null
    var is_liked: Boolean = false
}
