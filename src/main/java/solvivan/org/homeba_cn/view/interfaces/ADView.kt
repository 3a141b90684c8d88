/*
 * Callback that passes splash data, which may be null, to a view.
 */
package solvivan.org.homeba_cn.view.interfaces

import solvivan.org.homeba_cn.data.domain.Splash

interface ADView : BaseView {
    fun showSplash(data: Splash?)
}
