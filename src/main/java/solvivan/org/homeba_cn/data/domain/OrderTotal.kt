/*
 * Holds freight, the pre-discount total and the final total, each defaulting to 0.
 */
package solvivan.org.homeba_cn.data.domain

class OrderTotal {
    var freight: Float = 0f
    var origin_total: Float = 0f
    var total: Float = 0f
}
