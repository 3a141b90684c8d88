/*
 * Callback that passes a non-null list of ShareHome items.
 */
package solvivan.org.homeba_cn.view.interfaces

import solvivan.org.homeba_cn.data.domain.ShareHome

interface UserShareHomeListView : BaseView {
    fun refreshListData(arrayList: List<ShareHome>)
}
