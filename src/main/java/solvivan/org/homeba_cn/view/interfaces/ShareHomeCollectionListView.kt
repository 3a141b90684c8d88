/*
 * Liked share-home list callbacks: first page, further pages and a load-more failure.
 */
package solvivan.org.homeba_cn.view.interfaces

import solvivan.org.homeba_cn.data.domain.ShareHome

interface ShareHomeCollectionListView : BaseView {
    fun refreshData(list: List<ShareHome>)
    fun loadMoreData(list: List<ShareHome>?)
    fun loadMoreFailed()
}
