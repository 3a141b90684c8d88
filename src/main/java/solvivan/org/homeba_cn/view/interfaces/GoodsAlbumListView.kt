/*
 * Goods album list callbacks: first page, further pages and a load-more failure.
 */
package solvivan.org.homeba_cn.view.interfaces

import solvivan.org.homeba_cn.data.domain.Goods

interface GoodsAlbumListView : BaseView {
    fun refreshList(arrayList: List<Goods>)
    //null：没有更多了
    fun loadMoreList(arrayList: List<Goods>?)
    fun loadMoreFail()
}
