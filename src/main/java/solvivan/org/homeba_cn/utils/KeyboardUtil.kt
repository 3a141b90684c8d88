/*
 * Shows or hides the soft keyboard through the activity's InputMethodManager.
 */
package solvivan.org.homeba_cn.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtil {
    fun hideKeyboard(view: View, activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showKeyboard(view: View, activity: Activity) {
        // Focus is taken first because the keyboard is shown for the focused view. SHOW_IMPLICIT
        // marks the request as one the user did not explicitly make.
        view.requestFocus()
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
