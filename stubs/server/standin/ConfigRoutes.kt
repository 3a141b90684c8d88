// Part of the stand-in of the app's server (see StandInServer.kt): the launch ad, contacts, feedback, share
// statistics, the new-user gift's text.
package standin

import com.google.gson.JsonObject

/** 启动广告、联系方式、反馈、分享统计、新人礼包 */
fun StandInServer.configRoutes() {
    route("GET", "splashes") { ok(db["splash"]) }

    route("GET", "contacts") { ok(db["contact"]) }

    route("POST", "feedback") { req ->
        if (req.arg("content").isNullOrBlank()) fail("请填写反馈内容")
        else ok(insert("feedbacks", JsonObject().apply {
            addProperty("linkman", req.arg("linkman"))
            addProperty("content", req.arg("content"))
        }), "感谢您的反馈")
    }

    route("POST", "statistics") { req ->
        ok(insert("statistics", JsonObject().apply {
            addProperty("type", req.arg("type"))
            addProperty("type_id", req.int("type_id"))
        }))
    }

    route("GET", "gift") { ok(db["gift"]) }
}
