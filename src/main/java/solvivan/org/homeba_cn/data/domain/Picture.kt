/*
 * One image with its url, description and link, passed as a Parcelable of three strings.
 */
package solvivan.org.homeba_cn.data.domain

import android.os.Parcel
import android.os.Parcelable

class Picture() : Parcelable {
    var picture: String? = null
    var description: String? = null
    var href: String? = null

    /**
     * Reads picture, description and href in the same order writeToParcel writes them. Any of them
     * may be null, because readString returns null for a null that was written.
     */
    constructor(source: Parcel) : this() {
        picture = source.readString()
        description = source.readString()
        href = source.readString()
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(picture)
        writeString(description)
        writeString(href)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Picture> = object : Parcelable.Creator<Picture> {
            override fun createFromParcel(source: Parcel): Picture = Picture(source)
            override fun newArray(size: Int): Array<Picture?> = arrayOfNulls(size)
        }
    }
}
