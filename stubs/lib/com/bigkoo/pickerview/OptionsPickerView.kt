// Stand-in for Android-PickerView 3.2.6 (com.bigkoo.pickerview), which no registry serves: only the members this app calls.
package com.bigkoo.pickerview

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.NumberPicker
import com.bigkoo.pickerview.model.IPickerViewData
import com.bigkoo.pickerview.view.BasePickerView

/**
 * One, two or three linked wheels: the second shows options2Items[first], the third options3Items[first][second];
 * changing a wheel starts the ones after it from their first option.
 */
class OptionsPickerView<T> private constructor(private val builder: Builder) : BasePickerView(builder.context) {
    private var mOptions1Items: List<T> = emptyList()
    private var mOptions2Items: List<List<T>>? = null
    private var mOptions3Items: List<List<List<T>>>? = null
    private val mSelected = intArrayOf(builder.option1, 0, 0)
    private val mWheels = ArrayList<NumberPicker>()

    init {
        submitColor = builder.submitColor ?: submitColor
        cancelColor = builder.cancelColor ?: cancelColor
        dividerColor = builder.dividerColor ?: dividerColor
        textColorCenter = builder.textColorCenter ?: textColorCenter
        textSize = builder.textSize ?: textSize
        outSideCancelable = builder.outSideCancelable
    }

    fun setPicker(optionsItems: List<T>) {
        setPicker(optionsItems, null, null)
    }

    fun setPicker(options1Items: List<T>, options2Items: List<List<T>>?, options3Items: List<List<List<T>>>?) {
        mOptions1Items = options1Items
        mOptions2Items = options2Items
        mOptions3Items = options3Items
        if (mWheels.isNotEmpty()) fill()
    }

    override fun createWheels(wheels: LinearLayout) {
        val levels = if (mOptions3Items != null) 3 else if (mOptions2Items != null) 2 else 1
        for (level in 0 until levels) {
            val wheel = newWheel(wheels)
            wheel.setOnValueChangedListener { _, _, newVal ->
                mSelected[level] = newVal
                for (next in level + 1 until 3) mSelected[next] = 0
                fill()
            }
            mWheels.add(wheel)
        }
        fill()
    }

    private fun fill() {
        val levels = listOf(mOptions1Items,
            mOptions2Items?.getOrNull(mSelected[0]) ?: emptyList(),
            mOptions3Items?.getOrNull(mSelected[0])?.getOrNull(mSelected[1]) ?: emptyList())
        for ((level, wheel) in mWheels.withIndex()) {
            mSelected[level] = Math.max(0, Math.min(mSelected[level], levels[level].size - 1))
            setValues(wheel, levels[level].map { if (it is IPickerViewData) it.pickerViewText else it.toString() },
                mSelected[level])
        }
    }

    override fun returnData(submit: View) {
        builder.optionsSelectListener.onOptionsSelect(mSelected[0], mSelected[1], mSelected[2], submit)
    }

    fun interface OnOptionsSelectListener {
        fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?)
    }

    class Builder(val context: Context, val optionsSelectListener: OnOptionsSelectListener) {
        internal var submitColor: Int? = null
        internal var cancelColor: Int? = null
        internal var dividerColor: Int? = null
        internal var textColorCenter: Int? = null
        internal var textSize: Int? = null
        internal var option1 = 0
        internal var outSideCancelable = true

        fun setSubmitColor(textColorConfirm: Int) = apply { submitColor = textColorConfirm }

        fun setCancelColor(textColorCancel: Int) = apply { cancelColor = textColorCancel }

        fun setDividerColor(dividerColor: Int) = apply { this.dividerColor = dividerColor }

        fun setTextColorCenter(textColorCenter: Int) = apply { this.textColorCenter = textColorCenter }

        fun setContentTextSize(textSizeContent: Int) = apply { textSize = textSizeContent }

        fun setSelectOptions(option1: Int) = apply { this.option1 = option1 }

        fun setOutSideCancelable(cancelable: Boolean) = apply { outSideCancelable = cancelable }

        fun <T> build(): OptionsPickerView<T> = OptionsPickerView(this)
    }
}
