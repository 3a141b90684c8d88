/*
 * Holds one scene with before and after image strings that default to empty, plus text, tags and
 * likes.
 */
package solvivan.org.homeba_cn.data.domain

//场景：改造前后的对比图
class Scene {
    var id: Int = 0
    var title: String? = null
    var sub_title: String? = null
    var tags: List<String>? = null
    var img_before: String = ""
    var img_after: String = ""
    var url_schema: String? = null
    var content: String? = null
    var comment_count: Int? = null
    var is_liked: Boolean = false
}
