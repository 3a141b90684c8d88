/*
 * A cart line holding goods, chosen colour, count, price, status and a selection flag. It moves
 * between components as a Parcelable, and its nested Goods is written inside the same parcel.
 */
package solvivan.org.homeba_cn.data.domain

import android.os.Parcel
import android.os.Parcelable

//购物车条目
class Cart() : Parcelable {
    var id: Int = 0
    var goods_id: Int = 0
    var color_id: Int = 0
    var count: Int = 0
    var price: Float = 0f
    var color: String = ""
    var title: String = ""
    var picture: String? = null
    var goods: Goods? = null
    //1 可购买
    var status: Int = 0
    var isSelected: Boolean = false

    /**
     * Reads the fields in exactly the order writeToParcel writes them. color and title are
     * asserted non-null, which holds because they are written from non-null Strings.
     */
    constructor(source: Parcel) : this() {
        id = source.readInt()
        goods_id = source.readInt()
        color_id = source.readInt()
        count = source.readInt()
        price = source.readFloat()
        color = source.readString()!!
        title = source.readString()!!
        picture = source.readString()
        goods = source.readParcelable(Goods::class.java.classLoader)
        status = source.readInt()
        // isSelected travels as an int, 1 for true and 0 for false, matching how it is written
        // below.
        isSelected = source.readInt() == 1
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeInt(goods_id)
        writeInt(color_id)
        writeInt(count)
        writeFloat(price)
        writeString(color)
        writeString(title)
        writeString(picture)
        // A null goods is written as a null parcelable, and readParcelable gives it back as null.
        writeParcelable(goods, flags)
        writeInt(status)
        writeInt(if (isSelected) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Cart> = object : Parcelable.Creator<Cart> {
            override fun createFromParcel(source: Parcel): Cart = Cart(source)
            override fun newArray(size: Int): Array<Cart?> = arrayOfNulls(size)
        }
    }
}
