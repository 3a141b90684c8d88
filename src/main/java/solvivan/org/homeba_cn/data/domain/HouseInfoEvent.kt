/*
 * Packs a house's province, city, region, building, type, area, into_date and description into a
 * Parcelable so it can pass between Android components. CREATOR calls the Parcel constructor,
 * which reads fields in exactly the order writeToParcel writes them.
 */
package solvivan.org.homeba_cn.data.domain

import android.os.Parcel
import android.os.Parcelable

class HouseInfoEvent(
    val province: Province,
    val city: City,
    val region: Area,
    val building: String,
    val house_type: String,
    val house_area: Float,
    val into_date: String,
    val description: String
) : Parcelable {
    /**
     * Each nested Parcelable is read with its own class's loader. A null from readParcelable or
     * readString fails at !!, so every field must be present.
     */
    constructor(source: Parcel) : this(
        source.readParcelable<Province>(Province::class.java.classLoader)!!,
        source.readParcelable<City>(City::class.java.classLoader)!!,
        source.readParcelable<Area>(Area::class.java.classLoader)!!,
        source.readString()!!,
        source.readString()!!,
        source.readFloat(),
        source.readString()!!,
        source.readString()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // flags are passed on, so the nested Parcelables are written in the same write context.
        writeParcelable(province, flags)
        writeParcelable(city, flags)
        writeParcelable(region, flags)
        writeString(building)
        writeString(house_type)
        writeFloat(house_area)
        writeString(into_date)
        writeString(description)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HouseInfoEvent> =
            object : Parcelable.Creator<HouseInfoEvent> {
                override fun createFromParcel(source: Parcel): HouseInfoEvent =
                    HouseInfoEvent(source)

                override fun newArray(size: Int): Array<HouseInfoEvent?> = arrayOfNulls(size)
            }
    }
}
