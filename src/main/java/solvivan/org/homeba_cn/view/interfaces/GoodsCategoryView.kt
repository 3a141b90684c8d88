/*
 * Extends BaseView with one callback that receives a list of Category items.
 */
package solvivan.org.homeba_cn.view.interfaces

import solvivan.org.homeba_cn.data.domain.Category

interface GoodsCategoryView : BaseView {
    fun refreshListData(arrayList: List<Category>)
}
