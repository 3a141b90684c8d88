/*
 * A single callback delivering a nullable Message list, so implementers must handle null.
 */
package solvivan.org.homeba_cn.view.interfaces

import solvivan.org.homeba_cn.data.domain.Message

interface MessageCenterView : BaseView {
    fun refreshData(data: List<Message>?)
}
