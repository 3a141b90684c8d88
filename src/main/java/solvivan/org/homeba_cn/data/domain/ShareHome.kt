/*
 * A mutable holder for one shared home: region, province and city ids with names, building and
 * household details, media (pictures or a video URL), and counters and flags. Every field has a
 * default, so an instance can start empty and be filled field by field.
 */
package solvivan.org.homeba_cn.data.domain

//分享类结构
class ShareHome {
    //区域
    var id: Int = 0
    var region_id: Int = 0
    var region: String? = null
    var province_id: Int = 0
    var province: String? = null
    var city_id: Int = 0
    var city: String? = null
    //楼盘
    var building: String? = null
    var name: String? = null
    var age: String? = null
    var trade: String? = null
    var house_type: String? = null
    var house_area: Float = 0f
    var into_date: String? = null
    //图片集

    var pictures: List<Picture>? = null
    var picture_type: String? = null
    var video_url: String? = null
    var profile: String? = null
    var tags: List<String>? = null
    var created_at: String? = null
    var view_count: Int = 0
    /**
     * Nullable, unlike view_count, so an unknown count stays distinct from zero.
     */
    var comment_count: Int? = null
    var is_liked: Boolean = false
    var user_id: Int = 0
    var status: Int = 0

    /**
     * These display strings default to empty rather than null.
     */
    var title = ""
    var sub_title = ""
    var description = ""
    var created_year = ""
    var created_date = ""
    var url_schema: String? = ""
    var picture: String? = ""

    companion object {

        /**
         * Plain vals rather than const, so Java callers reach them through the Companion getters.
         */
        val TYPE_IMG = "image"
        val TYPE_VIDEO = "video"
    }
}
