/*
 * Single callback that signals a successful report and carries no data.
 */
package solvivan.org.homeba_cn.view.interfaces

interface Report2View : BaseView {
    fun reportSuccess()
}
