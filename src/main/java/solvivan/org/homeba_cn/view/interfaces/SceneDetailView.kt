/*
 * Scene detail callbacks: the scene and its related goods arrive separately, plus results for
 * add-all-to-cart, like, a goods cart dialog and comment.
 */
package solvivan.org.homeba_cn.view.interfaces

import solvivan.org.homeba_cn.data.domain.Goods
import solvivan.org.homeba_cn.data.domain.Scene

interface SceneDetailView : BaseView {
    fun refreshData(data: Scene?)
    fun refreshRelatedGoods(data: List<Goods>?)
    fun addAll2CartSuccess()
    fun likeSuccess()
    fun showCartDialog(data: Goods?)
    fun addCommentSuccess()
}
