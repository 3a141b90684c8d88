// Part of the stand-in of the app's server (see StandInServer.kt): goods, their detail pages and likes, categories,
// albums.
package standin

import com.google.gson.JsonObject

/** 商品、分类、专辑（发现页的商品推荐），商品详情的设计故事、参数、场景图、相关商品，喜欢 */
fun StandInServer.goodsRoutes() {
    route("GET", "goods") { req -> page(list("goods"), req.page()) }

    fun goodsOf(ids: Iterable<Int>) = ids.mapNotNull { byId("goods", it) }

    fun likesOf(user: JsonObject) = list("goods_likes").filter { it["user_id"].asInt == user["id"].asInt }

    fun ofGoods(name: String, id: Int) = list(name).firstOrNull { it["goods_id"].asInt == id }

    // 我喜欢的商品，最近喜欢的在前
    route("GET", "goods/1/likes") { req ->
        page(goodsOf(likesOf(req.requireUser()).reversed().map { it["goods_id"].asInt }), req.page())
    }

    // 登录用户看到自己是否喜欢过
    route("GET", "goods/{id}") { req ->
        val goods = byId("goods", req.int("id")) ?: return@route fail("商品不存在")
        ok(goods.deepCopy().apply {
            addProperty("is_liked", req.user != null && likesOf(req.user).any { it["goods_id"].asInt == req.int("id") })
        })
    }

    route("GET", "goods/{id}/design_story") { req -> ok(ofGoods("design_stories", req.int("id"))) }

    route("GET", "goods/{id}/meta") { req -> ok(ofGoods("goods_metas", req.int("id"))) }

    route("GET", "goods/{id}/scene") { req -> ok(ofGoods("goods_scenes", req.int("id"))) }

    // 相关商品：同分类的在前，其余的在后，最多三个
    route("GET", "goods/{id}/relations") { req ->
        val id = req.int("id")
        val sameCategory = list("categories").filter { c -> c.getAsJsonArray("goods_ids").any { it.asInt == id } }
            .flatMap { c -> c.getAsJsonArray("goods_ids").map { it.asInt } }
        page(goodsOf((sameCategory + list("goods").map { it["id"].asInt }).distinct() - id).take(3), 1)
    }

    // 喜欢过的再点一次为取消
    route("POST", "goods/{id}/likes") { req ->
        val me = req.requireUser()
        val id = req.int("id")
        if (byId("goods", id) == null) return@route fail("商品不存在")
        val like = likesOf(me).firstOrNull { it["goods_id"].asInt == id }
        if (like != null) {
            remove("goods_likes", like)
            ok(null, "已取消喜欢")
        } else {
            insert("goods_likes", JsonObject().apply {
                addProperty("user_id", me["id"].asInt)
                addProperty("goods_id", id)
            })
            ok(null, "已喜欢")
        }
    }

    route("GET", "categories") { page(list("categories"), 1) }

    route("GET", "categories/{id}/goods") { req ->
        val category = byId("categories", req.int("id")) ?: return@route fail("分类不存在")
        page(goodsOf(category.getAsJsonArray("goods_ids").map { it.asInt }), req.page())
    }

    // 专辑为发现页的一条商品推荐
    route("GET", "discovers/{id}/goods") { req ->
        val discovery = byId("discovers", req.int("id"))?.takeIf { it.has("goods_ids") } ?: return@route fail("专辑不存在")
        page(goodsOf(discovery.getAsJsonArray("goods_ids").map { it.asInt }), req.page())
    }
}
