/*
 * Carries four owner profile strings through a Parcel. The Parcel constructor reads them back in
 * the same order that writeToParcel writes them: name, age, trade, profile.
 */
package solvivan.org.homeba_cn.data.domain

import android.os.Parcel
import android.os.Parcelable

class OwnerInfoEvent(val name: String, val age: String, val trade: String, val profile: String) : Parcelable{
    /**
     * Each read uses !!, so a parcel holding a null string at any of the four positions throws a
     * NullPointerException here.
     */
    constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.let {
            it.writeString(name)
            it.writeString(age)
            it.writeString(trade)
            it.writeString(profile)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OwnerInfoEvent> = object : Parcelable.Creator<OwnerInfoEvent> {
            override fun createFromParcel(source: Parcel): OwnerInfoEvent = OwnerInfoEvent(source)

            override fun newArray(size: Int): Array<OwnerInfoEvent?> = arrayOfNulls(size)
        }

    }

}
