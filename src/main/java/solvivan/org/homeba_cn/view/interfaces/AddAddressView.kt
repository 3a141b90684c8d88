/*
 * Callbacks for a saved address, which may be null, and a finished update.
 */
package solvivan.org.homeba_cn.view.interfaces

import solvivan.org.homeba_cn.data.domain.Address

interface AddAddressView : BaseView {
    fun saveAddressSuccess(data: Address?)
    fun updateAddressSuccess()
}
