/*
 * The text and pictures of a design story, passed as a Parcelable together with its Picture list.
 */
package solvivan.org.homeba_cn.data.domain

import android.os.Parcel
import android.os.Parcelable

//设计故事
class DesignStory() : Parcelable {
    var content: String? = null
    var pictures: List<Picture>? = null

    constructor(source: Parcel) : this() {
        content = source.readString()
        // Uses Picture.CREATOR to mirror writeTypedList. A null list written there comes back as
        // null.
        pictures = source.createTypedArrayList(Picture.CREATOR)
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(content)
        writeTypedList(pictures)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DesignStory> = object : Parcelable.Creator<DesignStory> {
            override fun createFromParcel(source: Parcel): DesignStory = DesignStory(source)
            override fun newArray(size: Int): Array<DesignStory?> = arrayOfNulls(size)
        }
    }
}
