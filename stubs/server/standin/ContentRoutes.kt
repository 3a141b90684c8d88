// Part of the stand-in of the app's server (see StandInServer.kt): magazines, scenes and share homes: detail, likes,
// comments (delete, report), liked lists, a scene's goods.
package standin

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date

/** 杂志、场景、分享家：详情、喜欢、评论（删除、举报），我喜欢的列表，场景的商品 */
fun StandInServer.contentRoutes() {
    fun userId(req: StandInServer.Request) = req.user?.get("id")?.asInt ?: 0

    fun like(type: String, id: Int, userId: Int) = list("likes")
        .firstOrNull { it["type"].asString == type && it["type_id"].asInt == id && it["user_id"].asInt == userId }

    fun comments(type: String, id: Int) = list("comments").filter { it["type"].asString == type && it["type_id"].asInt == id }

    // 评论带上作者，新的在前
    fun commentJson(comment: JsonObject) = comment.deepCopy().apply {
        val user = byId("users", comment["user_id"].asInt)
        add("user", JsonObject().apply {
            addProperty("id", comment["user_id"].asInt)
            addProperty("nickname", user?.get("nickname")?.asString)
            addProperty("avatar", user?.get("avatar")?.asString)
        })
    }

    // type 为 magazine、scene、share_home，内容在 type + "s" 里
    for (type in listOf("magazine", "scene", "share_home")) {
        val items = type + "s"

        // 我喜欢的，最近喜欢的在前
        route("GET", "$items/1/likes") { req ->
            val me = req.requireUser()["id"].asInt
            page(list("likes").filter { it["type"].asString == type && it["user_id"].asInt == me }.reversed()
                .mapNotNull { byId(items, it["type_id"].asInt) }, req.page())
        }

        // 详情：当前用户是否喜欢、评论数；分享家每看一次阅读数加一，带上图片
        route("GET", "$items/{id}") { req ->
            val item = byId(items, req.int("id"))
            if (item == null) fail("内容不存在")
            else {
                if (type == "share_home") item.addProperty("view_count", item["view_count"].asInt + 1)
                ok(item.deepCopy().apply {
                    addProperty("is_liked", like(type, req.int("id"), userId(req)) != null)
                    addProperty("comment_count", comments(type, req.int("id")).size)
                    if (type == "share_home") add("pictures", gson.toJsonTree(
                        list("share_home_pictures").filter { it["share_home_id"].asInt == req.int("id") }))
                })
            }
        }

        // 喜欢、再点一次取消
        route("POST", "$items/{id}/likes") { req ->
            val me = req.requireUser()["id"].asInt
            val liked = like(type, req.int("id"), me)
            when {
                byId(items, req.int("id")) == null -> fail("内容不存在")
                liked != null -> {
                    remove("likes", liked)
                    ok(false, "已取消喜欢")
                }
                else -> {
                    insert("likes", JsonObject().apply {
                        addProperty("user_id", me)
                        addProperty("type", type)
                        addProperty("type_id", req.int("id"))
                    })
                    ok(true, "已喜欢")
                }
            }
        }

        route("GET", "$items/{id}/comments") { req ->
            page(comments(type, req.int("id")).sortedByDescending { it["id"].asInt }.map { commentJson(it) }, req.page())
        }

        route("POST", "$items/{id}/comments") { req ->
            val me = req.requireUser()["id"].asInt
            when {
                req.arg("content").isNullOrBlank() -> fail("请输入评论内容")
                byId(items, req.int("id")) == null -> fail("内容不存在")
                else -> {
                    insert("comments", JsonObject().apply {
                        addProperty("user_id", me)
                        addProperty("type", type)
                        addProperty("type_id", req.int("id"))
                        addProperty("content", req.arg("content"))
                        addProperty("created_at", SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date()))
                    })
                    ok(null, "评论成功")
                }
            }
        }
    }

    // 只能删除自己的评论
    route("DELETE", "comments/{id}") { req ->
        val me = req.requireUser()["id"].asInt
        val comment = byId("comments", req.int("id"))
        when {
            comment == null -> fail("评论不存在")
            comment["user_id"].asInt != me -> fail("只能删除自己的评论")
            else -> {
                remove("comments", comment)
                ok(null, "评论已删除")
            }
        }
    }

    route("POST", "comments/{id}/reports") { req ->
        val me = req.requireUser()["id"].asInt
        when {
            byId("comments", req.int("id")) == null -> fail("评论不存在")
            req.arg("reason").isNullOrBlank() || req.arg("content").isNullOrBlank() -> fail("请填写举报原因和说明")
            else -> {
                insert("reports", JsonObject().apply {
                    addProperty("user_id", me)
                    addProperty("comment_id", req.int("id"))
                    addProperty("reason", req.arg("reason"))
                    addProperty("content", req.arg("content"))
                })
                ok(null, "举报成功，我们会尽快处理")
            }
        }
    }

    // 相关杂志：其他的杂志，最多三本
    route("GET", "magazines/{id}/relations") { req ->
        ok(list("magazines").filter { it["id"].asInt != req.int("id") }.take(3))
    }

    route("GET", "scenes") { req -> page(list("scenes"), req.page()) }

    fun sceneGoods(id: Int) = list("scene_goods").filter { it["scene_id"].asInt == id }.mapNotNull { byId("goods", it["goods_id"].asInt) }

    route("GET", "scenes/{id}/goods_relations") { req -> ok(sceneGoods(req.int("id"))) }

    // 场景的商品（第一种颜色）各一件加入购物车，已在购物车里的数量加一
    route("POST", "scenes/{id}/buy_all_goods") { req ->
        val me = req.requireUser()["id"].asInt
        val goods = sceneGoods(req.int("id"))
        if (goods.isEmpty()) fail("场景中没有商品")
        else {
            goods.forEach { addToCart(me, it["id"].asInt, it.getAsJsonArray("colors")[0].asJsonObject["id"].asInt, 1) }
            ok(null, "已全部加入购物车")
        }
    }
}
