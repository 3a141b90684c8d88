/*
 * Top-level string constants for order states and payment methods; each order state's value
 * matches its constant name.
 */
package solvivan.org.homeba_cn.data.domain

//订单状态
const val PAY_WAITING = "PAY_WAITING"
const val DELIVER_WAITING = "DELIVER_WAITING"
const val DELIVER_SUCCESS = "DELIVER_SUCCESS"
const val FINISH = "FINISH"
const val UNPAID_CLOSE = "UNPAID_CLOSE"//未支付关闭
const val CLOSE = "CLOSE"

//支付方式
const val ALIPAY = "alipay"
const val WECHAT = "wx"
