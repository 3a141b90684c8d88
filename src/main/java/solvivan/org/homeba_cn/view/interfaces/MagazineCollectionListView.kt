/*
 * Implemented by MagazineCollectionListFragment, where a null page in showMoreData marks the end
 * of the list.
 */
package solvivan.org.homeba_cn.view.interfaces

import solvivan.org.homeba_cn.data.domain.Magazine

interface MagazineCollectionListView : BaseView {
    fun showRefreshData(list: List<Magazine>)
    fun showMoreData(list: List<Magazine>?)
    fun onRefreshError()
    fun onLoadMoreFailed()
}
