/*
 * Callback that passes a list of coupons, which may be null.
 */
package solvivan.org.homeba_cn.view.interfaces

import solvivan.org.homeba_cn.data.domain.Coupon

interface UserDiscountView : BaseView {
    fun refresh(data: List<Coupon>?)
}
