/*
 * A product with pictures, prices, stock status, colours and a like flag. When it appears inside
 * an order, it also carries the chosen colour and count. It is passed between components as a
 * Parcelable with nested Picture and Color lists.
 */
package solvivan.org.homeba_cn.data.domain

import android.os.Parcel
import android.os.Parcelable

class Goods() : Parcelable {
    var id: Int = 0
    var title: String? = null
    var sub_title: String? = null
    var picture: String? = null
    var pictures: List<Picture>? = null
    var price: Float = 0f
    var sale_price: Float = 0f
    //1 现货 2 预售 3 下架
    var status: Int = 0
    /**
     * _status is a string kept apart from the numeric status, and the two are parcelled
     * separately.
     */
    var _status: String? = null
    var delivery_date: String? = null
    var colors: List<Color>? = null
    var is_liked: Boolean = false
    //订单中的颜色和数量
    var color: String? = null
    var count: Int = 0

    /**
     * Reads the fourteen fields in the exact order writeToParcel writes them. A new field must go
     * at the same position in both methods, or every later value is read shifted.
     */
    constructor(source: Parcel) : this() {
        id = source.readInt()
        title = source.readString()
        sub_title = source.readString()
        picture = source.readString()
        // A null pictures list, and likewise a null colors list, comes back as null from
        // createTypedArrayList, not as an empty list.
        pictures = source.createTypedArrayList(Picture.CREATOR)
        price = source.readFloat()
        sale_price = source.readFloat()
        status = source.readInt()
        _status = source.readString()
        delivery_date = source.readString()
        colors = source.createTypedArrayList(Color.CREATOR)
        // is_liked is carried as an int, 1 for true and 0 for false.
        is_liked = source.readInt() == 1
        color = source.readString()
        count = source.readInt()
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(title)
        writeString(sub_title)
        writeString(picture)
        writeTypedList(pictures)
        writeFloat(price)
        writeFloat(sale_price)
        writeInt(status)
        writeString(_status)
        writeString(delivery_date)
        writeTypedList(colors)
        writeInt(if (is_liked) 1 else 0)
        writeString(color)
        writeInt(count)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Goods> = object : Parcelable.Creator<Goods> {
            override fun createFromParcel(source: Parcel): Goods = Goods(source)
            override fun newArray(size: Int): Array<Goods?> = arrayOfNulls(size)
        }
    }
}
