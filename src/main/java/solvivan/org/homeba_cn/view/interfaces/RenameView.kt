/*
 * Extends BaseView with a single success callback and no failure callback.
 */
package solvivan.org.homeba_cn.view.interfaces

interface RenameView : BaseView {
    fun success()
}
