/*
 * A street picker item; a null name shows as an empty label.
 */
package solvivan.org.homeba_cn.data.domain

import com.bigkoo.pickerview.model.IPickerViewData

//街道
class Street : IPickerViewData {
    var id: Int = 0
    var name: String? = null

    override fun getPickerViewText(): String = name ?: ""
}
