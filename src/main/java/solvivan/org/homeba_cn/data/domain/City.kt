/*
 * A city with its list of counties, usable as a picker item. It can be passed by Parcel or by Java
 * serialization, with the nested Area list carried along.
 */
package solvivan.org.homeba_cn.data.domain

import android.os.Parcel
import android.os.Parcelable
import com.bigkoo.pickerview.model.IPickerViewData
import java.io.Serializable

//市，items 为下属区县
class City() : Parcelable, Serializable, IPickerViewData {
    var id: Int = 0
    var name: String? = null
    var items: List<Area>? = null
    /**
     * A null name gives an empty picker label.
     */
    override fun getPickerViewText(): String = name ?: ""

    constructor(source: Parcel) : this() {
        id = source.readInt()
        name = source.readString()
        // Builds the counties with Area.CREATOR to mirror writeTypedList below. A null items list
        // written there comes back as null, not as an empty list.
        items = source.createTypedArrayList(Area.CREATOR)
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(name)
        writeTypedList(items)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<City> = object : Parcelable.Creator<City> {
            override fun createFromParcel(source: Parcel): City = City(source)
            override fun newArray(size: Int): Array<City?> = arrayOfNulls(size)
        }
    }
}
