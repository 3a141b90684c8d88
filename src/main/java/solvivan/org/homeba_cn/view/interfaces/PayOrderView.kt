/*
 * Two callbacks: prepay success carrying a String, and simulated payment success.
 */
package solvivan.org.homeba_cn.view.interfaces

interface PayOrderView : BaseView {
    fun prePaySuccess(data: String)

    fun simulatePaySuccess()
}
