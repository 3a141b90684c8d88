/*
 * A Parcelable with no fields. writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so every parcel round trip yields a fresh empty instance.
 */
package solvivan.org.homeba_cn.data.domain

import android.os.Parcel
import android.os.Parcelable

//物流信息
class Shipment() : Parcelable {

    constructor(source: Parcel) : this()

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {}

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Shipment> = object : Parcelable.Creator<Shipment> {
            override fun createFromParcel(source: Parcel): Shipment = Shipment(source)
            override fun newArray(size: Int): Array<Shipment?> = arrayOfNulls(size)
        }
    }
}
