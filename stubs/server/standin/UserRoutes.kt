// Part of the stand-in of the app's server (see StandInServer.kt): profile changes, OSS uploads (uploads/...) and
// the about-us page.
package standin

import com.google.gson.JsonObject
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID

/** 修改资料；上传到 OSS 的对象 uploads/...（endpoint 为本服务的域名 localhost，OSS SDK 把它当作 bucket 绑定的域名）；关于我们的网页 */
fun StandInServer.userRoutes() {
    fun objectAt(path: String) = list("objects").firstOrNull { it["path"].asString == path }

    fun store(path: String, bytes: ByteArray): String {
        objectAt(path)?.let { remove("objects", it) }
        insert("objects", JsonObject().apply {
            addProperty("path", path)
            addProperty("data", Base64.getEncoder().encodeToString(bytes))
        })
        return host + path
    }

    // OSS 的临时凭证（STS），一小时有效；上传须带本服务发放的凭证（Authorization: OSS <AccessKeyId>:<签名>）
    route("GET", "oss/sts") {
        val sts = insert("oss_tokens", JsonObject().apply {
            addProperty("AccessKeyId", "STS." + UUID.randomUUID())
            addProperty("AccessKeySecret", UUID.randomUUID().toString())
            addProperty("SecurityToken", UUID.randomUUID().toString())
            addProperty("Expiration", Instant.now().plusSeconds(3600).truncatedTo(ChronoUnit.SECONDS).toString())
        })
        sts.deepCopy().apply { addProperty("StatusCode", 200); remove("id") }
    }

    route("PUT", "/uploads/{key*}") { req ->
        val ak = req.headers["authorization"].orEmpty().removePrefix("OSS ").substringBefore(":")
        // Only the AccessKeyId and the security token are matched here; the signature after the
        // colon and the token's Expiration are never checked, unlike OSS, which rejects a wrong
        // signature or an expired token.
        if (list("oss_tokens").none { it["AccessKeyId"].asString == ak && it["SecurityToken"].asString == req.headers["x-oss-security-token"] }) {
            return@route StandInServer.Raw("application/xml", "<Error><Code>InvalidAccessKeyId</Code></Error>".toByteArray(), 403)
        }
        store(req.path, req.body)
        StandInServer.Raw("text/plain", ByteArray(0))
    }

    // Every stored object is served as image/jpeg, unlike OSS, which returns the Content-Type
    // given when the object was uploaded.
    route("GET", "/uploads/{key*}") { req ->
        objectAt(req.path)?.let { StandInServer.Raw("image/jpeg", Base64.getDecoder().decode(it["data"].asString)) }
            ?: StandInServer.Raw("text/plain", "NoSuchKey".toByteArray(), 404)
    }

    // 头像为上传的文件，已传到 OSS 的对象的 key，或原样送回的头像地址
    route("PUT", "account/users/{id}") { req ->
        val me = req.requireUser()
        val cityId = req.int("city_id")
        when {
            req.params["id"]?.toIntOrNull() == null -> fail("用户不存在")
            req.arg("nickname")?.isBlank() == true -> fail("昵称不能为空")
            cityId != 0 && cityName(cityId) == null -> fail("城市不存在")
            else -> {
                req.arg("nickname")?.let { me.addProperty("nickname", it) }
                req.files["avatar"]?.let {
                    me.addProperty("avatar", store("uploads/avatars/${me["id"]}-${System.nanoTime()}.jpg", it))
                }
                req.arg("avatar")?.let { me.addProperty("avatar", if (it.startsWith("http")) it else host + it) }
                req.arg("birthday")?.let { me.addProperty("birthday", it) }
                req.arg("trade")?.let { me.addProperty("trade", it) }
                if (cityId != 0) {
                    me.addProperty("city_id", cityId)
                    me.addProperty("city", cityName(cityId))
                }
                ok(null, "修改成功")
            }
        }
    }

    route("GET", "h5/contacts") {
        val html = "<html><head><title>关于我们</title></head><body><h1>家巴</h1>" +
            "<p>微信：${db["contact"].asJsonObject["we_chat"].asString}</p></body></html>"
        StandInServer.Raw("text/html;charset=utf-8", html.toByteArray())
    }
}
