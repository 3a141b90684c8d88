/*
 * Callbacks to bind an Order, report a cancel with its nullable Order, and show a delete dialog
 * from a supplied builder.
 */
package solvivan.org.homeba_cn.view.interfaces

import android.app.AlertDialog
import solvivan.org.homeba_cn.data.domain.Order

interface OrderDetailView : BaseView {
    fun bindOrderDetail(data: Order?)
    fun cancelOrderSuccess(data: Order?)
    fun showDeleteDialog(builder: AlertDialog.Builder)
}
