// Part of the stand-in of the app's server (see StandInServer.kt): the feed's banners and daily cards.
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** 发现页：横幅和每日推荐（分享家、三个商品、场景、杂志） */
fun StandInServer.discoveryRoutes() {
    route("GET", "banners") { ok(list("banners")) }

    // 推荐条目只记着所指内容的 id，回答时带上内容本身，新发布的在前
    route("GET", "discovers/new_list") { req ->
        val items = list("discovers").sortedWith(compareByDescending<JsonObject> { it["released_at"].asString }
            .thenBy { it["id"].asInt }).map { item ->
            item.deepCopy().apply {
                when (item["type"].asString) {
                    "share_home" -> add("share_home", byId("share_homes", item["share_home_id"].asInt))
                    "goods" -> add("goods", JsonArray().apply {
                        item.getAsJsonArray("goods_ids").forEach { id -> add(byId("goods", id.asInt)) }
                    })
                    "scene" -> add("scene", byId("scenes", item["scene_id"].asInt))
                    "magazine" -> add("magazine", byId("magazines", item["magazine_id"].asInt))
                }
            }
        }
        page(items, req.page())
    }
}
