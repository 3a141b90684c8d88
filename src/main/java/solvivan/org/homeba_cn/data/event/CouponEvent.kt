/*
 * Wraps one coupon, which may be null, in a read-only property set at construction.
 */
package solvivan.org.homeba_cn.data.event

import solvivan.org.homeba_cn.data.domain.Coupon

class CouponEvent(val coupon: Coupon?)
