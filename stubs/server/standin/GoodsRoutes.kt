package standin

/** 商品 */
fun StandInServer.goodsRoutes() {
    route("GET", "goods") { req -> page(list("goods"), req.page()) }
}
