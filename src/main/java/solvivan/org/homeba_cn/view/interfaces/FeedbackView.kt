/*
 * Extends BaseView with two outcome callbacks: success and fail.
 */
package solvivan.org.homeba_cn.view.interfaces

interface FeedbackView : BaseView {
    fun success()
    fun fail()

}
