// Stand-in for Android-PickerView 3.2.6 (com.bigkoo.pickerview), which no registry serves: only the members this app calls.
package com.bigkoo.pickerview.view

import android.app.Dialog
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView

/**
 * A picker in a dialog at the bottom of the screen: a bar with 取消 / 确定 over a row of wheels (NumberPickers).
 * 确定 hands the selection on and closes it; 取消 closes it.
 */
abstract class BasePickerView(protected val context: Context) {
    protected var submitColor = Color.parseColor("#057dff")
    protected var cancelColor = Color.parseColor("#057dff")
    protected var dividerColor = Color.parseColor("#d5d5d5")
    protected var textColorCenter = Color.parseColor("#2a2a2a")
    protected var textSize = 18
    protected var outSideCancelable = true
    protected var backgroundId: Int? = null
    private var dialog: Dialog? = null

    protected abstract fun createWheels(wheels: LinearLayout)

    protected abstract fun returnData(submit: View)

    fun show() {
        val dialog = dialog ?: createDialog().also { dialog = it }
        dialog.show()
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    private fun createDialog(): Dialog {
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.WHITE)
        val bar = LinearLayout(context)
        val cancel = button("取消", cancelColor)
        val submit = button("确定", submitColor)
        bar.addView(cancel)
        bar.addView(View(context), LinearLayout.LayoutParams(0, 1, 1f))
        bar.addView(submit)
        root.addView(bar)
        val wheels = object : LinearLayout(context) {
            private val paint = Paint().apply { color = dividerColor }

            // the lines above and below the middle row of the wheels (each shows three rows)
            override fun dispatchDraw(canvas: Canvas) {
                super.dispatchDraw(canvas)
                canvas.drawLine(0f, height / 3f, width.toFloat(), height / 3f, paint)
                canvas.drawLine(0f, height * 2 / 3f, width.toFloat(), height * 2 / 3f, paint)
            }
        }
        root.addView(wheels)
        createWheels(wheels)

        // This stub always shows the picker in its own Dialog, whereas the library by default adds
        // the picker's view to the activity's content view.
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)
        dialog.setCanceledOnTouchOutside(outSideCancelable)
        dialog.window?.let { window ->
            window.setGravity(Gravity.BOTTOM)
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            backgroundId?.let { window.setDimAmount(Color.alpha(it) / 255f) }
        }
        cancel.setOnClickListener { dismiss() }
        submit.setOnClickListener {
            returnData(it)
            dismiss()
        }
        return dialog
    }

    private fun button(text: String, color: Int) = TextView(context).apply {
        this.text = text
        setTextColor(color)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        setPadding(40, 24, 40, 24)
    }

    protected fun newWheel(wheels: LinearLayout): NumberPicker {
        val wheel = NumberPicker(context)
        wheel.wrapSelectorWheel = false
        wheel.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        // Here text colour, text size and the divider are set only from API 29, where NumberPicker
        // gained those setters; the library's own wheel view applies them on every version.
        if (Build.VERSION.SDK_INT >= 29) {
            wheel.textColor = textColorCenter
            wheel.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat(),
                context.resources.displayMetrics)
            wheel.selectionDividerHeight = 0
        }
        wheels.addView(wheel, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        return wheel
    }

    /** Shows these texts on the wheel with the one at index selected; an empty list hides the wheel. */
    protected fun setValues(wheel: NumberPicker, values: List<String>, index: Int) {
        wheel.displayedValues = null
        wheel.minValue = 0
        wheel.maxValue = Math.max(0, values.size - 1)
        wheel.displayedValues = if (values.isEmpty()) arrayOf("") else values.toTypedArray()
        wheel.value = Math.max(0, Math.min(index, wheel.maxValue))
        wheel.visibility = if (values.isEmpty()) View.GONE else View.VISIBLE
    }
}
