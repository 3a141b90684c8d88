/*
 * A county with an id and a name, usable as a picker item, a Parcelable and a Serializable. The
 * Parcel constructor must read id and then name, the same order writeToParcel writes them.
 * Otherwise every value is read shifted.
 */
package solvivan.org.homeba_cn.data.domain

import android.os.Parcel
import android.os.Parcelable
import com.bigkoo.pickerview.model.IPickerViewData
import java.io.Serializable

//区县
class Area() : Parcelable, Serializable, IPickerViewData {
    var id: Int = 0
    var name: String? = null
    /**
     * A null name shows as an empty picker label.
     */
    override fun getPickerViewText(): String = name ?: ""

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
