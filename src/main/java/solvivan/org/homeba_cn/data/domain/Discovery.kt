/*
 * Turns one raw JSON object from the discovery feed into a multi-type list item. First the shared
 * text fields are copied. Then only the payload named by type is parsed with Gson, and getItemType
 * maps that same type string to a view type. The payload fields for the other types stay null.
 */
package solvivan.org.homeba_cn.data.domain

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

//发现页的一条：分享家、商品（三个）、场景、杂志，或列表中插入的日期标题
class Discovery() : MultiItemEntity {
    var type: String? = null
    var title: String? = null
    var sub_title: String? = null
    var url_schema: String? = null
    var released_at: String? = null
    var week: String? = null
    var shareHome: ShareHome? = null
    var goods: List<Goods>? = null
    var scene: Scene? = null
    var magazine: Magazine? = null

    /**
     * An unknown or missing type parses no payload. getItemType then returns 4 for that item.
     */
    constructor(json: JsonObject) : this() {
        val gson = Gson()
        type = json.string("type")
        title = json.string("title")
        sub_title = json.string("sub_title")
        url_schema = json.string("url_schema")
        released_at = json.string("released_at")
        week = json.string("week")
        // For "goods", the value is read as a list through a TypeToken, because a plain class
        // cannot carry the List<Goods> element type. For example, type "scene" fills only scene.
        when (type) {
            "share_home" -> shareHome = gson.fromJson(json.get("share_home"), ShareHome::class.java)
            "goods" -> goods = gson.fromJson(json.get("goods"), object : TypeToken<List<Goods>>() {}.type)
            "scene" -> scene = gson.fromJson(json.get("scene"), Scene::class.java)
            "magazine" -> magazine = gson.fromJson(json.get("magazine"), Magazine::class.java)
        }
    }

    /**
     * Returns null both when the key is absent and when its value is JSON null, so asString is
     * never called on a JsonNull.
     */
    private fun JsonObject.string(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString

    // 0 分享家 1 商品 2 场景 3 杂志 4 日期标题
    override fun getItemType(): Int = when (type) {
        "share_home" -> 0
        "goods" -> 1
        "scene" -> 2
        "magazine" -> 3
        else -> 4
    }
}
