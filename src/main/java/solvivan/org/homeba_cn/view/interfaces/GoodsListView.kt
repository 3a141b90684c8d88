/*
 * List callbacks shared unchanged by GoodsCollectionListView and GoodsListPagerView; refresh and
 * load-more failures are reported separately.
 */
package solvivan.org.homeba_cn.view.interfaces

import solvivan.org.homeba_cn.data.domain.Goods

interface GoodsListView : BaseView {
    fun showRefreshData(arrayList: List<Goods>)
    //null：没有更多了
    fun showMoreData(arrayList: List<Goods>?)
    fun onRefreshError()
    fun onLoadMoreError()
}
