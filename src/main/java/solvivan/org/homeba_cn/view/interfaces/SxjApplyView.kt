/*
 * Callbacks for a successful apply and for share-home status, which may be null.
 */
package solvivan.org.homeba_cn.view.interfaces

import solvivan.org.homeba_cn.data.domain.ShareHome

interface SxjApplyView : BaseView {
    fun applySuccess()
    fun shareHomeStatus(data:ShareHome?)
}
