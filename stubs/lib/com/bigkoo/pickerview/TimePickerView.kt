// Stand-in for Android-PickerView 3.2.6 (com.bigkoo.pickerview), which no registry serves: only the members this app calls.
package com.bigkoo.pickerview

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.NumberPicker
import com.bigkoo.pickerview.view.BasePickerView
import java.util.Calendar
import java.util.Date

/**
 * Wheels for the year, month, day, hour, minute and second that setType turns on, each label after its numbers;
 * a wheel offers only what keeps the date within the range and the month's length.
 */
class TimePickerView private constructor(private val builder: Builder) : BasePickerView(builder.context) {
    private val mCurrent = (builder.date ?: Calendar.getInstance()).clone() as Calendar
    private val mWheels = arrayOfNulls<NumberPicker>(FIELDS.size)
    private val mLows = IntArray(FIELDS.size)

    init {
        submitColor = builder.submitColor ?: submitColor
        cancelColor = builder.cancelColor ?: cancelColor
        dividerColor = builder.dividerColor ?: dividerColor
        textSize = builder.textSize ?: textSize
        outSideCancelable = builder.outSideCancelable
        backgroundId = builder.backgroundId
    }

    override fun createWheels(wheels: LinearLayout) {
        for (i in FIELDS.indices) {
            if (!builder.type[i]) continue
            val wheel = newWheel(wheels)
            wheel.setOnValueChangedListener { _, _, newVal ->
                setField(FIELDS[i], mLows[i] + newVal)
                fill()
            }
            mWheels[i] = wheel
        }
        fill()
    }

    // keeps the day within the new month instead of letting Calendar roll over
    private fun setField(field: Int, value: Int) {
        val day = mCurrent.get(Calendar.DAY_OF_MONTH)
        if (field != Calendar.DAY_OF_MONTH) mCurrent.set(Calendar.DAY_OF_MONTH, 1)
        mCurrent.set(field, value)
        if (field != Calendar.DAY_OF_MONTH) {
            mCurrent.set(Calendar.DAY_OF_MONTH, Math.min(day, mCurrent.getActualMaximum(Calendar.DAY_OF_MONTH)))
        }
    }

    private fun fill() {
        val start = builder.startDate
        val end = builder.endDate
        if (mCurrent.before(start)) mCurrent.timeInMillis = start.timeInMillis
        if (mCurrent.after(end)) mCurrent.timeInMillis = end.timeInMillis
        var atStart = true
        var atEnd = true
        for (i in FIELDS.indices) {
            val field = FIELDS[i]
            val low = if (atStart) start.get(field) else mCurrent.getActualMinimum(field)
            val high = if (atEnd) end.get(field) else mCurrent.getActualMaximum(field)
            mLows[i] = low
            mWheels[i]?.let { wheel ->
                val shown = if (field == Calendar.MONTH) 1 else 0
                setValues(wheel, (low..high).map { "${it + shown}${builder.labels[i]}" }, mCurrent.get(field) - low)
            }
            atStart = atStart && mCurrent.get(field) == start.get(field)
            atEnd = atEnd && mCurrent.get(field) == end.get(field)
        }
    }

    override fun returnData(submit: View) {
        builder.timeSelectListener.onTimeSelect(mCurrent.time, submit)
    }

    fun interface OnTimeSelectListener {
        fun onTimeSelect(date: Date, v: View?)
    }

    class Builder(val context: Context, val timeSelectListener: OnTimeSelectListener) {
        internal var type = booleanArrayOf(true, true, true, true, true, true)
        internal var labels = arrayOf("年", "月", "日", "时", "分", "秒")
        internal var submitColor: Int? = null
        internal var cancelColor: Int? = null
        internal var dividerColor: Int? = null
        internal var textSize: Int? = null
        internal var date: Calendar? = null
        internal var startDate: Calendar = Calendar.getInstance().apply { set(1900, Calendar.JANUARY, 1, 0, 0, 0) }
        internal var endDate: Calendar = Calendar.getInstance().apply { set(2100, Calendar.DECEMBER, 31, 23, 59, 59) }
        internal var backgroundId: Int? = null
        internal var outSideCancelable = true

        /** which of year, month, day, hour, minute, second have a wheel */
        fun setType(type: BooleanArray) = apply { this.type = type }

        fun setLabel(year: String, month: String, day: String, hours: String, mins: String, seconds: String) =
            apply { labels = arrayOf(year, month, day, hours, mins, seconds) }

        // the label goes after every number of its wheel: a NumberPicker has no label of its own for the middle row
        fun isCenterLabel(isCenterLabel: Boolean) = this

        fun setCancelColor(textColorCancel: Int) = apply { cancelColor = textColorCancel }

        fun setSubmitColor(textColorConfirm: Int) = apply { submitColor = textColorConfirm }

        fun setDividerColor(dividerColor: Int) = apply { this.dividerColor = dividerColor }

        fun setContentSize(textSizeContent: Int) = apply { textSize = textSizeContent }

        fun setDate(date: Calendar) = apply { this.date = date }

        fun setRangDate(startDate: Calendar, endDate: Calendar) = apply {
            this.startDate = startDate
            this.endDate = endDate
        }

        /** the colour of the screen around the picker; its alpha dims what lies behind */
        fun setBackgroundId(backgroundId: Int) = apply { this.backgroundId = backgroundId }

        // the picker shows in its own dialog window, not inside a view of the screen
        fun setDecorView(decorView: ViewGroup?) = this

        fun setOutSideCancelable(cancelable: Boolean) = apply { outSideCancelable = cancelable }

        fun build() = TimePickerView(this)
    }

    companion object {
        private val FIELDS = intArrayOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY,
            Calendar.MINUTE, Calendar.SECOND)
    }
}
