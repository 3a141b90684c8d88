/*
 * Immutable coupon record; id defaults to 0 when not supplied.
 */
package solvivan.org.homeba_cn.data.domain

class Coupon(
        val id: Int = 0,
        val title: String,
        val price: Float,
        val end_time: String,
        val condition: String,
        val is_usable: Boolean,
        val count: Int
)
