// Part of the stand-in of the app's server (see StandInServer.kt): share-home applications, their photos sent for
// review, and the user's share homes.
package standin

import com.google.gson.JsonObject

/**
 * 分享家申请和我的分享家。用户的 apply_share_home：0 未申请或被退回，1 申请审核中，2 申请通过、待上传照片，
 * 3 照片审核中，4 已发布。审核在后台做（测试直接改状态）。
 */
fun StandInServer.applyRoutes() {
    // 用户还没发布的申请（被退回的可以改了再提交）
    fun open(me: JsonObject) = list("apply_share_homes")
        .lastOrNull { it["user_id"].asInt == me["id"].asInt && me["apply_share_home"].asInt != 4 }

    val texts = listOf("building", "house_type", "into_date", "description", "name", "age", "trade", "profile")

    // 省市区的名称，id 不成一组时为 null
    fun place(req: StandInServer.Request): List<JsonObject>? {
        val province = list("cities").firstOrNull { it["id"].asInt == req.int("province") } ?: return null
        val city = province.getAsJsonArray("items").map { it.asJsonObject }.firstOrNull { it["id"].asInt == req.int("city") } ?: return null
        val region = city.getAsJsonArray("items")?.map { it.asJsonObject }?.firstOrNull { it["id"].asInt == req.int("region") }
        return listOf(province, city, region ?: return null)
    }

    // 填好申请，返回错误
    fun fill(app: JsonObject, req: StandInServer.Request): String? {
        val place = place(req) ?: return "请选择所在地"
        if (texts.any { req.arg(it).isNullOrBlank() }) return "请填写完整的申请信息"
        if ((req.arg("house_area")?.toFloatOrNull() ?: 0f) <= 0f) return "请填写面积"
        listOf("province", "city", "region").forEachIndexed { i, key ->
            app.addProperty(key + "_id", place[i]["id"].asInt)
            app.addProperty(key, place[i]["name"].asString)
        }
        texts.forEach { app.addProperty(it, req.arg(it)) }
        app.addProperty("house_area", req.arg("house_area")!!.toFloat())
        return null
    }

    route("GET", "apply_share_homes") { req -> ok(open(req.requireUser())) }

    route("POST", "apply_share_homes") { req ->
        val me = req.requireUser()
        val app = JsonObject().apply { addProperty("user_id", me["id"].asInt) }
        when {
            me["apply_share_home"].asInt in 1..3 -> fail("申请正在审核中")
            else -> fill(app, req)?.let { fail(it) } ?: run {
                insert("apply_share_homes", app)
                me.addProperty("apply_share_home", 1)
                ok(null, "提交成功")
            }
        }
    }

    // 修改被退回的申请；audit=audit 为照片上传后提交审核
    route("PUT", "apply_share_homes/{id}") { req ->
        val me = req.requireUser()
        val app = open(me)?.takeIf { it["id"].asInt == req.int("id") }
        val state = me["apply_share_home"].asInt
        when {
            app == null -> fail("申请不存在")
            req.arg("audit") == "audit" && (state != 2 || app["pictures"] == null) -> fail("请先上传照片")
            req.arg("audit") == "audit" -> {
                me.addProperty("apply_share_home", 3)
                ok(null, "提交成功")
            }
            state != 0 -> fail("申请正在审核中")
            else -> fill(app, req)?.let { fail(it) } ?: run {
                me.addProperty("apply_share_home", 1)
                ok(null, "提交成功")
            }
        }
    }

    // 照片为已上传到 OSS 的对象的 key，逗号分隔；回答申请的 id
    route("POST", "apply_pictures") { req ->
        val me = req.requireUser()
        val app = open(me)
        val keys = req.arg("pictures").orEmpty().split(",").filter { it.isNotBlank() }
        when {
            app == null || me["apply_share_home"].asInt != 2 -> fail("申请还没有通过")
            keys.size !in 3..12 -> fail("请上传 3 到 12 张照片")
            keys.any { key -> list("objects").none { it["path"].asString == key } } -> fail("照片没有上传成功")
            else -> {
                app.add("pictures", gson.toJsonTree(keys.map { host + it }))
                ok(app["id"].asInt)
            }
        }
    }

    route("GET", "account/share_homes") { req ->
        val me = req.requireUser()
        page(list("share_homes").filter { it["user_id"].asInt == me["id"].asInt }, 1)
    }
}
