/*
 * Callbacks showing one Magazine and suggested magazines, both nullable, plus like and comment
 * confirmations.
 */
package solvivan.org.homeba_cn.view.interfaces

import solvivan.org.homeba_cn.data.domain.Magazine

interface MagazineDetailView : BaseView {
    fun refreshMagazine(data: Magazine?)
    fun likeSuccess()
    fun addCommentSuccess()
    fun refreshSuggests(data: List<Magazine>?)
}
