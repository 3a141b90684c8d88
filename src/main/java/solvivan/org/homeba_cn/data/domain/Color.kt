/*
 * A goods colour with an id, a title and a colour string, passed between components as a
 * Parcelable.
 */
package solvivan.org.homeba_cn.data.domain

import android.os.Parcel
import android.os.Parcelable

//商品颜色，color 为色块图片
class Color() : Parcelable {
    var id: Int = 0
    var title: String = ""
    var color: String = ""

    /**
     * Reads id, title and color in the order writeToParcel writes them. Both string assertions
     * hold because both strings are written from non-null fields.
     */
    constructor(source: Parcel) : this() {
        id = source.readInt()
        title = source.readString()!!
        color = source.readString()!!
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(title)
        writeString(color)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Color> = object : Parcelable.Creator<Color> {
            override fun createFromParcel(source: Parcel): Color = Color(source)
            override fun newArray(size: Int): Array<Color?> = arrayOfNulls(size)
        }
    }
}
