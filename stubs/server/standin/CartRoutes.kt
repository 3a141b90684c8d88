// Part of the stand-in of the app's server (see StandInServer.kt): the user's cart (list, add, change, delete).
package standin

import com.google.gson.JsonObject

/** 购物车 */
fun StandInServer.cartRoutes() {
    // 购物车条目带上商品的标题、图片、价格、状态和颜色名
    fun cartJson(cart: JsonObject): JsonObject {
        val goods = byId("goods", cart["goods_id"].asInt)!!
        val color = goods.getAsJsonArray("colors").map { it.asJsonObject }
            .firstOrNull { it["id"].asInt == cart["color_id"].asInt }
        return JsonObject().apply {
            addProperty("id", cart["id"].asInt)
            addProperty("goods_id", goods["id"].asInt)
            addProperty("color_id", cart["color_id"].asInt)
            addProperty("count", cart["count"].asInt)
            addProperty("color", color?.get("title")?.asString ?: "")
            addProperty("title", goods["title"].asString)
            add("picture", goods["picture"])
            addProperty("price", goods["sale_price"].asFloat)
            addProperty("status", goods["status"].asInt)
            add("goods", goods)
        }
    }

    // 购物车列表按页（page）；角标数量的请求不带 page，取全部
    route("GET", "account/carts") { req ->
        val me = req.requireUser()
        val carts = list("carts").filter { it["user_id"].asInt == me["id"].asInt }.map { cartJson(it) }
        if (req.query["page"] == null) ok(carts) else page(carts, req.page())
    }

    fun colorOf(goodsId: Int, colorId: Int) = byId("goods", goodsId)?.getAsJsonArray("colors")
        ?.firstOrNull { it.asJsonObject["id"].asInt == colorId }

    // 同一商品同一颜色再加入时数量相加
    route("POST", "account/carts") { req ->
        val me = req.requireUser()
        val goodsId = req.int("goods_id")
        val colorId = req.int("color_id")
        val count = req.int("count")
        when {
            colorOf(goodsId, colorId) == null -> fail("商品或颜色不存在")
            byId("goods", goodsId)!!["status"].asInt == 3 -> fail("商品已下架")
            count < 1 -> fail("数量不对")
            else -> {
                addToCart(me["id"].asInt, goodsId, colorId, count)
                ok(null, "已加入购物车")
            }
        }
    }

    fun mine(req: StandInServer.Request): JsonObject? {
        val me = req.requireUser()
        return byId("carts", req.int("id"))?.takeIf { it["user_id"].asInt == me["id"].asInt }
    }

    route("PUT", "account/carts/{id}") { req ->
        val cart = mine(req) ?: return@route fail("购物车里没有这件商品")
        when {
            colorOf(cart["goods_id"].asInt, req.int("color_id")) == null -> fail("颜色不存在")
            req.int("count") < 1 -> fail("数量不对")
            else -> {
                cart.addProperty("color_id", req.int("color_id"))
                cart.addProperty("count", req.int("count"))
                ok(null, "修改成功")
            }
        }
    }

    route("DELETE", "account/carts/{id}") { req ->
        val cart = mine(req) ?: return@route fail("购物车里没有这件商品")
        remove("carts", cart)
        ok(null, "已删除")
    }
}

/** 加入购物车：同一商品同一颜色合并数量 */
fun StandInServer.addToCart(userId: Int, goodsId: Int, colorId: Int, count: Int) {
    val cart = list("carts").firstOrNull {
        it["user_id"].asInt == userId && it["goods_id"].asInt == goodsId && it["color_id"].asInt == colorId
    }
    if (cart != null) cart.addProperty("count", cart["count"].asInt + count)
    else insert("carts", JsonObject().apply {
        addProperty("user_id", userId)
        addProperty("goods_id", goodsId)
        addProperty("color_id", colorId)
        addProperty("count", count)
    })
}
