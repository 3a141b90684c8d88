/*
 * A province with its list of cities, usable as a picker item. It can be passed by Parcel or by
 * Java serialization, with the nested City and Area lists carried along.
 */
package solvivan.org.homeba_cn.data.domain

import android.os.Parcel
import android.os.Parcelable
import com.bigkoo.pickerview.model.IPickerViewData
import java.io.Serializable

//省，items 为下属城市
class Province() : Parcelable, Serializable, IPickerViewData {
    var id: Int = 0
    var name: String? = null
    var items: List<City>? = null
    /**
     * A null name gives an empty picker label.
     */
    override fun getPickerViewText(): String = name ?: ""

    constructor(source: Parcel) : this() {
        id = source.readInt()
        name = source.readString()
        // Builds the cities with City.CREATOR, and each city reads its own counties. A null items
        // list written by writeTypedList comes back as null.
        items = source.createTypedArrayList(City.CREATOR)
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(name)
        writeTypedList(items)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Province> = object : Parcelable.Creator<Province> {
            override fun createFromParcel(source: Parcel): Province = Province(source)
            override fun newArray(size: Int): Array<Province?> = arrayOfNulls(size)
        }
    }
}
