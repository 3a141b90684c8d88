package solvivan.org.homeba_cn.data.domain

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

//区县
class Area() : Parcelable, Serializable {
    var id: Int = 0
    var name: String? = null
    val pickerViewText: String
        get() = name ?: ""

    constructor(source: Parcel) : this() {
        id = source.readInt()
        name = source.readString()
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Area> = object : Parcelable.Creator<Area> {
            override fun createFromParcel(source: Parcel): Area = Area(source)
            override fun newArray(size: Int): Array<Area?> = arrayOfNulls(size)
        }
    }
}
