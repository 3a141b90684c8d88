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

    route("GET", "account/carts") { req ->
        val me = req.requireUser()
        page(list("carts").filter { it["user_id"].asInt == me["id"].asInt }.map { cartJson(it) }, 1)
    }

    route("POST", "account/carts") { req ->
        val me = req.requireUser()
        val goods = byId("goods", req.int("goods_id"))
        if (goods == null || req.int("count") < 1) fail("请选择商品和数量")
        else {
            addToCart(me["id"].asInt, goods["id"].asInt, req.int("color_id"), req.int("count"))
            ok(null, "已加入购物车")
        }
    }
}
