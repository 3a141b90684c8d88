/*
 * Callbacks that each bind one nullable piece of goods data: detail, meta, related list, scene and
 * design story. A like confirmation is also included.
 */
package solvivan.org.homeba_cn.view.interfaces

import solvivan.org.homeba_cn.data.domain.DesignStory
import solvivan.org.homeba_cn.data.domain.Goods
import solvivan.org.homeba_cn.data.domain.GoodsMeta
import solvivan.org.homeba_cn.data.domain.GoodsScene

interface GoodsDetailView : BaseView {
    /**
     * Every bind argument is nullable, so implementers must handle null.
     */
    fun bindGoodsDetail(data: Goods?)
    fun bindGoodsMeta(data: GoodsMeta?)
    fun bindRelatedGoods(data: List<Goods>?)
    fun bindGoodsScene(data: GoodsScene?)
    fun bindGoodsDesignStory(data: DesignStory?)
    fun likeSuccess()
}
