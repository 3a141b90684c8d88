/*
 * Holds a product's scene pictures, parcelled as one typed list.
 */
package solvivan.org.homeba_cn.data.domain

import android.os.Parcel
import android.os.Parcelable

//商品的场景图
class GoodsScene() : Parcelable {
    var pictures: List<Picture>? = null

    constructor(source: Parcel) : this() {
        // Uses Picture.CREATOR to mirror writeTypedList, so a null list round-trips as null.
        pictures = source.createTypedArrayList(Picture.CREATOR)
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeTypedList(pictures)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GoodsScene> = object : Parcelable.Creator<GoodsScene> {
            override fun createFromParcel(source: Parcel): GoodsScene = GoodsScene(source)
            override fun newArray(size: Int): Array<GoodsScene?> = arrayOfNulls(size)
        }
    }
}
