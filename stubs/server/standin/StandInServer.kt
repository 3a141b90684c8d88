// Stand-in of the app's server (https://api.service.example/api/), which can't be had: a small HTTP server on
// 127.0.0.1 that serves the endpoints the app calls, from in-memory state seeded by standin/seed.json, computing
// each answer from the request and that state. Test scope only; the app reaches it through UrlManager.setHosts.
package standin

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class StandInServer private constructor() {

    class Request(
        val path: String,
        val params: Map<String, String>,
        val query: Map<String, String>,
        val form: Map<String, String>,
        val files: Map<String, ByteArray>,
        val user: JsonObject?,
        val body: ByteArray = ByteArray(0),
        val headers: Map<String, String> = emptyMap()
    ) {
        fun arg(name: String): String? = form[name] ?: query[name]
        fun int(name: String): Int = (params[name] ?: arg(name))?.toIntOrNull() ?: 0
        fun page(): Int = query["page"]?.toIntOrNull() ?: 1
        fun requireUser(): JsonObject = user ?: throw Unauthorized()
    }

    class Unauthorized : RuntimeException()

    /** 不是 JSON 的回答（网页、OSS 上的对象） */
    class Raw(val type: String, val bytes: ByteArray, val status: Int = 200)

    private class Route(val method: String, val regex: Regex, val names: List<String>, val handler: (Request) -> Any)

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val routes = CopyOnWriteArrayList<Route>()
    val gson = Gson()
    lateinit var db: JsonObject
    /** "METHOD path" of every request, in order */
    val requests = CopyOnWriteArrayList<String>()
    val host: String get() = "http://127.0.0.1:${server.address.port}/"
    val url: String get() = host + "api/"

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Throwable) {
                e.printStackTrace()
                reply(exchange, 500, "{\"status\":false,\"message\":\"${e.javaClass.simpleName}\"}".toByteArray(), "application/json")
            }
        }
        reset()
        configRoutes()
        accountRoutes()
        cartRoutes()
        messageRoutes()
        userRoutes()
        addressRoutes()
        discoveryRoutes()
        goodsRoutes()
        shareHomeRoutes()
        orderRoutes()
        contentRoutes()
        applyRoutes()
        server.start()
    }

    /** state back to the seed */
    @Synchronized
    fun reset() {
        val seed = javaClass.getResourceAsStream("/standin/seed.json")!!.reader(Charsets.UTF_8).readText()
        db = JsonParser().parse(seed.replace("{host}", host)).asJsonObject
        requests.clear()
    }

    /** pattern 以 / 开头时在 api/ 之外；{name*} 可以含 / */
    fun route(method: String, pattern: String, handler: (Request) -> Any) {
        val names = Regex("\\{(\\w+)\\*?}").findAll(pattern).map { it.groupValues[1] }.toList()
        val path = if (pattern.startsWith("/")) pattern.substring(1) else "api/" + pattern
        val regex = Regex(path.trimEnd('/').replace(Regex("\\{\\w+\\*}"), "(.+)").replace(Regex("\\{\\w+}"), "([^/]+)") + "/?")
        routes.add(Route(method, regex, names, handler))
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath.trimStart('/')
        if (path.startsWith("img/")) {
            reply(exchange, 200, Images.png(path), "image/png")
            return
        }
        val query = decode(exchange.requestURI.rawQuery)
        val body = exchange.requestBody.readBytes()
        val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        val files = HashMap<String, ByteArray>()
        val form = when {
            type.startsWith("application/x-www-form-urlencoded") -> decode(String(body, Charsets.UTF_8))
            type.startsWith("multipart/form-data") -> multipart(body, type.substringAfter("boundary="), files)
            else -> emptyMap()
        }
        // PUT 和 DELETE 以 POST 加 _method 发送
        val method = form["_method"] ?: exchange.requestMethod
        requests.add("$method $path")
        val token = exchange.requestHeaders.getFirst("auth-token")
        val (status, result) = synchronized(this) {
            val user = token?.let { t -> list("tokens").firstOrNull { it["token"].asString == t } }
                ?.let { t -> byId("users", t["user_id"].asInt) }
            val route = routes.firstOrNull { it.method == method && it.regex.matches(path) }
            if (route == null) {
                404 to fail("not found")
            } else {
                val values = route.regex.matchEntire(path)!!.groupValues.drop(1)
                val headers = exchange.requestHeaders.mapKeys { it.key.lowercase() }.mapValues { it.value.first() }
                val request = Request(path, route.names.zip(values).toMap(), query, form, files, user, body, headers)
                try {
                    200 to route.handler(request)
                } catch (e: Unauthorized) {
                    401 to fail("请先登录")
                }
            }
        }
        if (result is Raw) reply(exchange, result.status, result.bytes, result.type)
        else reply(exchange, status, gson.toJson(result).toByteArray(), "application/json;charset=utf-8")
    }

    private fun reply(exchange: HttpExchange, status: Int, bytes: ByteArray, type: String) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun decode(s: String?): Map<String, String> {
        if (s.isNullOrEmpty()) return emptyMap()
        return s.split("&").filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
    }

    private fun multipart(body: ByteArray, boundary: String, files: MutableMap<String, ByteArray>): Map<String, String> {
        val fields = HashMap<String, String>()
        val text = String(body, Charsets.ISO_8859_1)
        for (part in text.split("--$boundary").drop(1)) {
            if (part.startsWith("--")) break
            val head = part.substringBefore("\r\n\r\n")
            val value = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            if (head.contains("filename=")) files[name] = value.toByteArray(Charsets.ISO_8859_1)
            else fields[name] = String(value.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
        }
        return fields
    }

    // ---- answers ----
    fun ok(data: Any? = null, message: String = "success"): JsonObject = JsonObject().apply {
        addProperty("status", true)
        addProperty("message", message)
        add("data", gson.toJsonTree(data))
    }

    fun fail(message: String): JsonObject = JsonObject().apply {
        addProperty("status", false)
        addProperty("message", message)
    }

    /** 一页 PAGE 条，pageSize 为最后一页的页码 */
    fun page(items: List<JsonElement>, page: Int): JsonObject = JsonObject().apply {
        addProperty("status", true)
        addProperty("message", "success")
        addProperty("pageSize", Math.max(1, (items.size + PAGE - 1) / PAGE))
        add("data", JsonArray().apply { items.drop((page - 1) * PAGE).take(PAGE).forEach { add(it) } })
    }

    // ---- state ----
    fun list(name: String): List<JsonObject> {
        if (!db.has(name)) db.add(name, JsonArray())
        return db.getAsJsonArray(name).map { it.asJsonObject }
    }

    fun byId(name: String, id: Int): JsonObject? = list(name).firstOrNull { it["id"].asInt == id }

    fun insert(name: String, item: JsonObject): JsonObject {
        list(name)
        item.addProperty("id", (list(name).map { it["id"].asInt }.maxOrNull() ?: 0) + 1)
        db.getAsJsonArray(name).add(item)
        return item
    }

    fun remove(name: String, item: JsonObject) {
        db.getAsJsonArray(name).remove(item)
    }

    fun issueToken(userId: Int): String {
        list("tokens")
        val token = UUID.randomUUID().toString()
        db.getAsJsonArray("tokens").add(JsonObject().apply {
            addProperty("token", token)
            addProperty("user_id", userId)
        })
        return token
    }

    companion object {
        const val PAGE = 10
        val instance: StandInServer by lazy { StandInServer() }
    }
}
