/*
 * Holds an order record that moves between Android components through a Parcel, plus two display
 * labels derived from the status and pay_method codes. The Parcel constructor and writeToParcel
 * must handle the same fields in the same order, so a new field has to be added to both at
 * matching positions. status_text and pay_method_text are not written to the parcel, because their
 * getters rebuild them from status and pay_method.
 */
package solvivan.org.homeba_cn.data.domain

import android.os.Parcel
import android.os.Parcelable

class Order : Parcelable {

    var id = 0

    var status: String? = ""

    /**
     * Every read recomputes the label from status, so a value assigned here is never returned; a
     * null or unknown status gives an empty string.
     */
    var status_text: String? = ""
        get() = getStatusText(status)

    var order_no: String? = ""

    var trade_no: String? = ""

    var pay_method: String? = ""

    /**
     * @params pay_method 支付方式
     * alipay 支付宝
     * wx 微信
     */
    var pay_method_text = ""
        get() {
            // Any code other than "alipay" or "wx", including null, yields an empty label.
            return when(pay_method) {
                "alipay" -> "支付宝支付"
                "wx" -> "微信支付"
                else -> ""
            }
        }

    var created_at: String? = ""

    var ended_at: String? = ""

    var total: Float = .0f

    var items: List<Goods>? = null

    var shipment: Shipment? = null

    var trade_name: String? = null

    var trade_url: String? = null

    var is_commented = false

    var discount_price: Float = .0f

    var freight: Float = .0f

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Order> = object : Parcelable.Creator<Order> {
            override fun newArray(size: Int): Array<Order?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(source: Parcel): Order {
                return Order(source)
            }

        }

        fun getStatusText(status: String?): String {
            // "UNPAID_CLOSE" and "CLOSE" both map to the same closed label; any other code,
            // including null, returns "".
            return when(status) {
                "UNPAID_CLOSE" -> "已关闭"
                "PAY_WAITING" -> "待支付"
                "DELIVER_WAITING" -> "待发货"
                "DELIVER_SUCCESS" -> "已发货"
                "FINISH" -> "已完成"
                "CLOSE" -> "已关闭"
                else -> ""
            }
        }
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, which is not declaration
     * order: total comes straight after status.
     */
    constructor(source: Parcel) {
        id = source.readInt()
        status = source.readString()
        total = source.readFloat()
        order_no = source.readString()
        trade_no = source.readString()
        pay_method = source.readString()
        // If writeTypedList was given a null list, this returns null rather than an empty list.
        items = source.createTypedArrayList(Goods.CREATOR)
        created_at = source.readString()
        ended_at = source.readString()
        shipment = source.readParcelable(Shipment::class.java.classLoader)
        trade_name = source.readString()
        trade_url = source.readString()
        // The flag travels as an int, 1 for true; any other value reads back as false.
        is_commented = source.readInt() == 1
        discount_price = source.readFloat()
        freight = source.readFloat()
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.let {
            it.writeInt(id)
            it.writeString(status)
            it.writeFloat(total)
            it.writeString(order_no)
            it.writeString(trade_no)
            it.writeString(pay_method)
            it.writeTypedList(items)
            it.writeString(created_at)
            it.writeString(ended_at)
            // A null shipment is allowed here and reads back as null in the constructor.
            it.writeParcelable(shipment, flags)
            it.writeString(trade_name)
            it.writeString(trade_url)
            it.writeInt(if (is_commented) 1 else 0 )
            it.writeFloat(discount_price)
            it.writeFloat(freight)
        }
    }
}
