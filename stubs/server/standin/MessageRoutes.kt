// Part of the stand-in of the app's server (see StandInServer.kt): message types with their latest and unread
// counts, and a type's messages by page.
package standin

import com.google.gson.JsonObject

/** 消息 */
fun StandInServer.messageRoutes() {
    fun mine(req: StandInServer.Request) = list("messages").filter { it["user_id"].asInt == req.requireUser()["id"].asInt }

    // 每种消息一条：最新的一条和未读数
    route("GET", "messages/type") { req ->
        val types = mine(req).groupBy { it["type"].asString }.map { (type, messages) ->
            val last = messages.maxByOrNull { it["created_at"].asString }!!
            JsonObject().apply {
                addProperty("type", type)
                add("title", last["title"])
                add("content", last["content"])
                add("created_at", last["created_at"])
                addProperty("unread", messages.count { !it["read"].asBoolean })
            }
        }
        page(types, 1)
    }

    // 一类消息，新的在前；看过即为已读
    route("GET", "messages") { req ->
        val messages = mine(req).filter { it["type"].asString == req.arg("type") }.sortedByDescending { it["created_at"].asString }
        messages.forEach { it.addProperty("read", true) }
        page(messages, req.page())
    }
}
