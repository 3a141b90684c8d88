// Part of the stand-in of the app's server (see StandInServer.kt): the share-homes tab's banners and share homes by
// page.
package standin

/** 分享家 */
fun StandInServer.shareHomeRoutes() {
    route("GET", "share_homes/banners") { ok(list("share_home_banners")) }

    route("GET", "share_homes") { req -> page(list("share_homes"), req.page()) }
}
