// Part of the stand-in of the app's server (see StandInServer.kt): sign-in by SMS code and WeChat, phone binding and
// change, the user's info, the new-user gift.
package standin

import com.google.gson.JsonObject
import java.util.Random

/** 登录、验证码、手机号、用户信息、新人礼包领取 */
fun StandInServer.accountRoutes() {
    val random = Random()

    fun user(mobile: String): JsonObject = list("users").firstOrNull { it["mobile"]?.asString == mobile }
        ?: insert("users", JsonObject().apply {
            addProperty("nickname", "用户" + mobile.takeLast(4))
            addProperty("mobile", mobile)
            addProperty("apply_share_home", 0)
            addProperty("city_id", 0)
        })

    // 验证码正确时用掉它
    fun checkCode(mobile: String?, code: String?): Boolean {
        val sent = list("codes").lastOrNull { it["mobile"].asString == mobile } ?: return false
        if (sent["code"].asString != code) return false
        remove("codes", sent)
        return true
    }

    fun token(user: JsonObject, bound: Boolean = true) = JsonObject().apply {
        addProperty("auth_token", issueToken(user["id"].asInt))
        addProperty("bind_mobile", bound)
    }

    route("POST", "account/send_code") { req ->
        val mobile = req.arg("mobile") ?: ""
        if (!mobile.matches(Regex("1\\d{10}"))) fail("请输入正确的手机号")
        else {
            insert("codes", JsonObject().apply {
                addProperty("mobile", mobile)
                addProperty("code", (1000 + random.nextInt(9000)).toString())
            })
            ok(null, "验证码已发送")
        }
    }

    route("POST", "account/login") { req ->
        val mobile = req.arg("mobile")
        if (mobile == null || !checkCode(mobile, req.arg("code"))) fail("验证码错误")
        else ok(token(user(mobile)))
    }

    route("POST", "account/wx_login") { req ->
        val openId = req.arg("open_id")
        val bound = list("users").firstOrNull { it["open_id"]?.asString == openId }
        if (bound == null) ok(JsonObject().apply {
            addProperty("auth_token", "")
            addProperty("bind_mobile", false)
        }) else ok(token(bound))
    }

    route("POST", "account/bind_mobile") { req ->
        val mobile = req.arg("mobile")
        if (mobile == null || !checkCode(mobile, req.arg("code"))) fail("验证码错误")
        else ok(token(user(mobile).apply { addProperty("open_id", req.arg("union_id")) }))
    }

    route("POST", "account/change_mobile") { req ->
        val me = req.requireUser()
        val mobile = req.arg("mobile")
        when {
            mobile == null || !checkCode(mobile, req.arg("code")) -> fail("验证码错误")
            list("users").any { it["mobile"]?.asString == mobile } -> fail("该手机号已被使用")
            else -> {
                me.addProperty("mobile", mobile)
                ok(null, "修改成功")
            }
        }
    }

    route("GET", "account/users") { req -> ok(req.requireUser()) }

    route("POST", "account/new_gift_pack_receives") { req ->
        val me = req.requireUser()
        if (me["gift_received"]?.asBoolean == true) fail("您已领取过新人礼包")
        else {
            me.addProperty("gift_received", true)
            val gift = db["gift"].asJsonObject
            insert("coupons", JsonObject().apply {
                addProperty("user_id", me["id"].asInt)
                addProperty("title", "新人礼包")
                addProperty("price", gift["price"].asFloat)
                addProperty("condition", "无门槛")
                addProperty("end_time", "2099-12-31")
            })
            ok(null, "领取成功")
        }
    }
}
