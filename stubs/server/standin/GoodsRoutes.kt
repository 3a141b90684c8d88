package standin

/** 商品 */
fun StandInServer.goodsRoutes() {
    route("GET", "goods") { req -> page(list("goods"), req.page()) }

    route("GET", "goods/{id}") { req -> byId("goods", req.int("id"))?.let { ok(it) } ?: fail("商品不存在") }
}
