/*
 * Cart screen callbacks: list refresh and paging, a per-row update or delete by position, and
 * editing once the goods detail is fetched.
 */
package solvivan.org.homeba_cn.view.interfaces

import solvivan.org.homeba_cn.data.domain.Cart
import solvivan.org.homeba_cn.data.domain.Goods

interface CartView : BaseView {
    fun refreshData(data: List<Cart>?)
    //null：没有更多了
    fun loadMoreData(arrayList: List<Cart>?)
    fun loadMoreFail()
    fun updateSuccess(cart: Cart, pos: Int)
    fun deleteSuccess(pos: Int)
    //商品详情（颜色）取到后编辑
    fun showGoodDetail(cart: Cart, data: Goods?, pos: Int)
}
