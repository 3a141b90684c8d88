/*
 * Implemented by ShareHomeListFragment, which handles the banner and the first page independently
 * as separate calls.
 */
package solvivan.org.homeba_cn.view.interfaces

import solvivan.org.homeba_cn.data.domain.Picture
import solvivan.org.homeba_cn.data.domain.ShareHome

interface ShareHomeListView : BaseView {
    fun showBanner(data: List<Picture>)
    fun refreshList(list: List<ShareHome>)
    //null：没有更多了
    fun loadMoreList(list: List<ShareHome>?)
    fun loadMoreError()
}
