// Part of the stand-in of the app's server (see StandInServer.kt): the user's delivery addresses (list, add, edit,
// default, delete), cities and streets.
package standin

import com.google.gson.JsonObject

/** 收货地址（有地址的用户总有一个默认地址）；省市区和街道 */
fun StandInServer.addressRoutes() {
    fun mine(req: StandInServer.Request) = list("addresses").filter { it["user_id"].asInt == req.requireUser()["id"].asInt }

    fun settle(addresses: List<JsonObject>, default: JsonObject?) {
        if (default != null) addresses.forEach { it.addProperty("is_default", if (it === default) 1 else 0) }
        if (addresses.none { it["is_default"].asInt == 1 }) addresses.firstOrNull()?.addProperty("is_default", 1)
    }

    val fields = listOf("name", "phone", "province", "city", "area", "street", "address", "postcode")

    fun invalid(req: StandInServer.Request): String? = when {
        req.arg("name")?.isBlank() == true -> "请填写收货人"
        req.arg("phone")?.matches(Regex("1\\d{10}")) == false -> "请填写正确的手机号"
        req.arg("area")?.isBlank() == true -> "请选择所在地区"
        req.arg("address")?.isBlank() == true -> "请填写详细地址"
        else -> null
    }

    route("GET", "account/addresses") { req -> ok(mine(req)) }

    route("POST", "account/addresses") { req ->
        val me = req.requireUser()
        val error = invalid(req) ?: if (req.arg("name") == null || req.arg("address") == null) "请填写完整地址" else null
        if (error != null) fail(error)
        else {
            val address = insert("addresses", JsonObject().apply {
                addProperty("user_id", me["id"].asInt)
                fields.forEach { addProperty(it, req.arg(it) ?: "") }
                addProperty("is_default", 0)
            })
            settle(mine(req), if (req.int("is_default") == 1) address else null)
            ok(address, "添加成功")
        }
    }

    route("PUT", "account/addresses/{id}") { req ->
        val address = mine(req).firstOrNull { it["id"].asInt == req.int("id") }
        val error = invalid(req)
        when {
            address == null -> fail("地址不存在")
            error != null -> fail(error)
            else -> {
                fields.forEach { f -> req.arg(f)?.let { address.addProperty(f, it) } }
                if (req.arg("is_default") == "0") address.addProperty("is_default", 0)
                settle(mine(req), if (req.int("is_default") == 1) address else null)
                ok(null, "修改成功")
            }
        }
    }

    route("DELETE", "account/addresses/{id}") { req ->
        val address = mine(req).firstOrNull { it["id"].asInt == req.int("id") }
        if (address == null) fail("地址不存在")
        else {
            remove("addresses", address)
            settle(mine(req), null)
            ok(null, "删除成功")
        }
    }

    route("GET", "cities") { ok(db["cities"]) }

    route("GET", "cities/streets") { req -> ok(list("streets").filter { it["area_id"].asInt == req.int("id") }) }
}

/** 城市 id 对应的城市名 */
fun StandInServer.cityName(id: Int): String? = db.getAsJsonArray("cities")
    .flatMap { it.asJsonObject.getAsJsonArray("items") }.map { it.asJsonObject }
    .firstOrNull { it["id"].asInt == id }?.get("name")?.asString
