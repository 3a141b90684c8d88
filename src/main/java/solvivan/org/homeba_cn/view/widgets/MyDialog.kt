/*
 * A dialog using the BottomDialog theme. Once created, its window is pinned to the bottom of the
 * screen, stretched to full width, and given a height that follows its content.
 */
package solvivan.org.homeba_cn.view.widgets

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import solvivan.org.homeba_cn.R

/**
 * 从底部弹出、占满宽度的对话框（选颜色和数量）
 */
class MyDialog(activity: Activity) : Dialog(activity, R.style.BottomDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window!!.setGravity(Gravity.BOTTOM)
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
