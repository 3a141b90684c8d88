/*
 * Carries goods metadata (FAQ entries, pictures and feature entries) through Android Parcels; the
 * nested Feature holds a title and content pair and is used for both the FAQ and feature lists.
 * Each class's only constructor reads from a Parcel, so instances come from CREATOR when
 * unparcelling, and the read order must match writeToParcel.
 */
package solvivan.org.homeba_cn.data.domain

import android.os.Parcel
import android.os.Parcelable

class GoodsMeta : Parcelable {

    constructor(source: Parcel) {
        // Reads go in the same order writeToParcel writes: faq, pictures, feature. A list written
        // as null comes back as null.
        faq = source.createTypedArrayList(Feature.CREATOR)
        pictures = source.createTypedArrayList(Picture.CREATOR)
        feature = source.createTypedArrayList(Feature.CREATOR)
    }

    var faq: List<Feature>? = null
    var pictures: List<Picture>? = null
    var feature: List<Feature>? = null

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeTypedList(faq)
        writeTypedList(pictures)
        writeTypedList(feature)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GoodsMeta> = object : Parcelable.Creator<GoodsMeta> {
            override fun createFromParcel(source: Parcel): GoodsMeta = GoodsMeta(source)
            override fun newArray(size: Int): Array<GoodsMeta?> = arrayOfNulls(size)
        }
    }

    class Feature : Parcelable {
        var title = ""
        var content = ""

        constructor(source: Parcel) {
            // The !! throws if a null string is read. title and content are non-null, so
            // writeToParcel always writes strings.
            title = source.readString()!!
            content = source.readString()!!
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeString(title)
            writeString(content)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Feature> = object : Parcelable.Creator<Feature> {
                override fun createFromParcel(source: Parcel): Feature = Feature(source)
                override fun newArray(size: Int): Array<Feature?> = arrayOfNulls(size)
            }
        }
    }
}
