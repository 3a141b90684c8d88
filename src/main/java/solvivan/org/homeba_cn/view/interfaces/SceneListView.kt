/*
 * Implemented by SceneListFragment, where a null page in loadMoreData marks the end.
 */
package solvivan.org.homeba_cn.view.interfaces

import solvivan.org.homeba_cn.data.domain.Scene

interface SceneListView : BaseView {
    fun refreshData(list: List<Scene>)
    fun loadMoreData(list: List<Scene>?)
    fun loadMoreError()
}
