/*
 * One message category's list: first page, further pages where null means the end, and a load-more
 * failure.
 */
package solvivan.org.homeba_cn.view.interfaces

import solvivan.org.homeba_cn.data.domain.Message

interface MessageCenterSubView : BaseView {
    fun refreshListData(arrayList: List<Message>)
    //null：没有更多了
    fun loadMoreSuccess(arrayList: List<Message>?)
    fun loadMoreFail()
}
