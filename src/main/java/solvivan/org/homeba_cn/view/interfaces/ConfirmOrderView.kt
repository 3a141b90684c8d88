/*
 * Callbacks that give a view its address, coupon data and total, each possibly null, and the
 * submitted order, which is never null.
 */
package solvivan.org.homeba_cn.view.interfaces

import solvivan.org.homeba_cn.data.domain.Address
import solvivan.org.homeba_cn.data.domain.Coupon
import solvivan.org.homeba_cn.data.domain.Order
import solvivan.org.homeba_cn.data.domain.OrderTotal

interface ConfirmOrderView : BaseView {
    fun showAddress(address: Address?)
    fun submitOrderSuccess(data: Order)
    fun showCouponCount(data: Coupon?)
    fun showTotal(data: OrderTotal?)
}
