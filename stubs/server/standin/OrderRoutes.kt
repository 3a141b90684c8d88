// Part of the stand-in of the app's server (see StandInServer.kt): orders (totals, submit, Ping++ charge, list,
// detail, cancel, delete) and coupons.
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 订单：总价、提交、Ping++ charge、列表、详情、取消、删除；优惠券：我的、过期、订单可用。
 * 优惠券 end_time 早于今天为过期；condition 里的“满 N”是订单商品总价的门槛（没有时无门槛）；用在订单上后记下 order_id，
 * 订单取消时退回。运费：商品总价不到 freight.free_from 时收 freight.price。
 */
fun StandInServer.orderRoutes() {
    fun date(pattern: String) = SimpleDateFormat(pattern).format(Date())

    fun coupons(req: StandInServer.Request) = list("coupons").filter { it["user_id"].asInt == req.requireUser()["id"].asInt }
    fun overdue(coupon: JsonObject) = coupon["end_time"].asString < date("yyyy-MM-dd")
    fun used(coupon: JsonObject) = coupon.has("order_id")
    fun threshold(coupon: JsonObject) = Regex("满(\\d+)").find(coupon["condition"].asString)?.groupValues?.get(1)?.toFloat() ?: 0f
    fun usable(req: StandInServer.Request, goodsTotal: Float) =
        coupons(req).filter { !overdue(it) && !used(it) && threshold(it) <= goodsTotal }
    fun couponJson(coupon: JsonObject, usable: Boolean) = coupon.deepCopy().apply { addProperty("is_usable", usable) }

    // goods_ids、counts（和 color_ids）逗号分隔、一一对应；商品不存在、下架（status 3）、数量不对时为 null
    class Item(val goods: JsonObject, val count: Int, val colorId: Int)
    fun items(req: StandInServer.Request): List<Item>? {
        val ids = req.arg("goods_ids")?.split(",") ?: return null
        val counts = req.arg("counts")?.split(",") ?: return null
        val colors = req.arg("color_ids")?.split(",")
        if (counts.size != ids.size || colors != null && colors.size != ids.size) return null
        return ids.indices.map { i ->
            val goods = byId("goods", ids[i].toIntOrNull() ?: 0) ?: return null
            val count = counts[i].toIntOrNull() ?: 0
            if (goods["status"].asInt == 3 || count < 1) return null
            Item(goods, count, colors?.get(i)?.toIntOrNull() ?: 0)
        }
    }

    fun goodsTotal(items: List<Item>) = items.map { it.goods["sale_price"].asFloat * it.count }.sum()

    // 运费、商品总价、优惠、总价；coupon_id 不是 0 时须是这单可用的券
    fun bill(req: StandInServer.Request, items: List<Item>): JsonObject {
        val origin = goodsTotal(items)
        val couponId = req.int("coupon_id")
        val coupon = usable(req, origin).firstOrNull { it["id"].asInt == couponId }
        if (couponId != 0 && coupon == null) return fail("优惠券不可用")
        val rule = db["freight"].asJsonObject
        val freight = if (origin >= rule["free_from"].asFloat) 0f else rule["price"].asFloat
        val discount = coupon?.get("price")?.asFloat ?: 0f
        return JsonObject().apply {
            addProperty("freight", freight)
            addProperty("origin_total", origin)
            addProperty("discount_price", discount)
            addProperty("total", Math.max(0f, origin + freight - discount))
            if (coupon != null) addProperty("coupon_id", coupon["id"].asInt)
        }
    }

    route("GET", "account/orders/total") { req ->
        val items = items(req) ?: return@route fail("商品信息不对")
        bill(req, items).let { if (it.has("status")) it else ok(it) }
    }

    route("GET", "account/coupons/order_coupons_count") { req ->
        val items = items(req) ?: return@route fail("商品信息不对")
        ok(JsonObject().apply { addProperty("count", usable(req, goodsTotal(items)).size) })
    }

    route("GET", "account/coupons/order_coupons") { req ->
        val items = items(req) ?: return@route fail("商品信息不对")
        ok(usable(req, goodsTotal(items)).map { couponJson(it, true) })
    }

    // 我的：没过期的，用过的不可用
    route("GET", "account/coupons") { req -> ok(coupons(req).filter { !overdue(it) }.map { couponJson(it, !used(it)) }) }

    route("GET", "account/coupons/overdue") { req -> ok(coupons(req).filter { overdue(it) }.map { couponJson(it, false) }) }

    route("POST", "account/orders") { req ->
        val me = req.requireUser()
        val address = byId("addresses", req.int("address_id"))?.takeIf { it["user_id"].asInt == me["id"].asInt }
            ?: return@route fail("请选择收货地址")
        val items = items(req)?.takeIf { req.arg("color_ids") != null }?.takeIf { all ->
            all.all { item -> item.goods.getAsJsonArray("colors").any { it.asJsonObject["id"].asInt == item.colorId } }
        } ?: return@route fail("商品信息不对")
        val bill = bill(req, items)
        if (bill.has("status")) return@route bill
        val order = insert("orders", JsonObject().apply {
            addProperty("user_id", me["id"].asInt)
            addProperty("status", "PAY_WAITING")
            addProperty("created_at", date("yyyy-MM-dd HH:mm:ss"))
            add("address", address.deepCopy())
            add("items", JsonArray().apply {
                items.forEach { item ->
                    add(item.goods.deepCopy().apply {
                        val color = getAsJsonArray("colors").first { it.asJsonObject["id"].asInt == item.colorId }
                        addProperty("color", color.asJsonObject["title"].asString)
                        addProperty("count", item.count)
                        remove("colors")
                    })
                }
            })
            listOf("freight", "discount_price", "total").forEach { add(it, bill[it]) }
        })
        order.addProperty("order_no", date("yyyyMMdd") + "%06d".format(order["id"].asInt))
        if (bill.has("coupon_id")) byId("coupons", bill["coupon_id"].asInt)!!.addProperty("order_id", order["id"].asInt)
        ok(order, "下单成功")
    }

    fun mine(req: StandInServer.Request) = byId("orders", req.int("id"))?.takeIf { it["user_id"].asInt == req.requireUser()["id"].asInt }

    fun waiting(order: JsonObject) = order["status"].asString == "PAY_WAITING"

    route("GET", "account/orders") { req ->
        val me = req.requireUser()
        page(list("orders").filter { it["user_id"].asInt == me["id"].asInt }.sortedByDescending { it["id"].asInt }, req.page())
    }

    route("GET", "account/orders/{id}") { req -> mine(req)?.let { ok(it) } ?: fail("订单不存在") }

    // Ping++ 的 charge（JSON 字符串）；这里没有支付渠道，不会有 Ping++ 的支付回调
    route("POST", "account/orders/{id}/pay") { req ->
        val order = mine(req) ?: return@route fail("订单不存在")
        val channel = req.arg("channel")
        when {
            !waiting(order) -> fail("订单不是待支付状态")
            channel != "wx" && channel != "alipay" -> fail("不支持的支付方式")
            else -> ok(gson.toJson(insert("charges", JsonObject().apply {
                addProperty("object", "charge")
                addProperty("order_id", order["id"].asInt)
                addProperty("order_no", order["order_no"].asString)
                addProperty("channel", channel)
                addProperty("amount", Math.round(order["total"].asFloat * 100))
                addProperty("paid", false)
            })))
        }
    }

    route("POST", "account/orders/{id}/cancel") { req ->
        val order = mine(req) ?: return@route fail("订单不存在")
        if (!waiting(order)) return@route fail("订单不能取消")
        order.addProperty("status", "UNPAID_CLOSE")
        order.addProperty("ended_at", date("yyyy-MM-dd HH:mm:ss"))
        list("coupons").filter { it["order_id"]?.asInt == order["id"].asInt }.forEach { it.remove("order_id") }
        ok(order, "订单已取消")
    }

    route("DELETE", "account/orders/{id}") { req ->
        val order = mine(req) ?: return@route fail("订单不存在")
        if (order["status"].asString !in listOf("UNPAID_CLOSE", "CLOSE", "FINISH")) return@route fail("订单还没有结束，不能删除")
        remove("orders", order)
        ok(null, "删除成功")
    }
}
