/*
 * Converts dp to pixels using the app's display density, without rounding; for example, 16dp at
 * density 2.0 gives 32.0.
 */
package solvivan.org.homeba_cn.utils

import solvivan.org.homeba_cn.App

object DensityUtils {
    fun dpToPx(dp: Float): Float = dp * App.application.resources.displayMetrics.density
}
