/*
 * Order list callbacks; refresh failures and load-more failures are reported separately so each
 * control can recover.
 */
package solvivan.org.homeba_cn.view.interfaces

import solvivan.org.homeba_cn.data.domain.Order

interface OrdersView : BaseView {
    fun setOrders(arrayList: List<Order>)
    //null：没有更多了
    fun appendOrders(arrayList: List<Order>?)
    fun onRefreshFailed()
    fun onLoadMoreFailed()
}
