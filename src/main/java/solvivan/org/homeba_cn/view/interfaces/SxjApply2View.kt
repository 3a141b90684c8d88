/*
 * Application submit results: an upload failure, a successful application or a failed application.
 */
package solvivan.org.homeba_cn.view.interfaces

interface SxjApply2View : BaseView {
    fun onUploadFail()
    fun onApplySuccess()
    fun onApplyFail()
}
