/*
 * Holds a single price, defaulting to 0 when unset.
 */
package solvivan.org.homeba_cn.data.domain

//新人礼包
class Gift {
    var price: Float = 0f
}
