/*
 * Address screen callbacks: list refresh, a delete result with id and position, a delete
 * confirmation builder, and an address moved from lastPos to currPos.
 */
package solvivan.org.homeba_cn.view.interfaces

import android.support.v7.app.AlertDialog
import solvivan.org.homeba_cn.data.domain.Address

interface AddressView : BaseView {
    fun refreshData(list: List<Address>?)
    fun deleteAddressSuccess(id: Int, pos: Int)
    fun showDeleteDialog(builder: AlertDialog.Builder)
    fun updateAddressSuccess(lastPos: Int, currPos: Int, address: Address)
}
