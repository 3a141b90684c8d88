/*
 * A goods category with an id, a name and an optional picture, passed between components as a
 * Parcelable.
 */
package solvivan.org.homeba_cn.data.domain

import android.os.Parcel
import android.os.Parcelable

//商品分类
class Category() : Parcelable {
    var id: Int = 0
    var name: String = ""
    var picture: String? = null

    /**
     * Reads id, name and picture in the order writeToParcel writes them. The non-null assertion on
     * name holds because name is written from a non-null String.
     */
    constructor(source: Parcel) : this() {
        id = source.readInt()
        name = source.readString()!!
        picture = source.readString()
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(name)
        writeString(picture)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Category> = object : Parcelable.Creator<Category> {
            override fun createFromParcel(source: Parcel): Category = Category(source)
            override fun newArray(size: Int): Array<Category?> = arrayOfNulls(size)
        }
    }
}
