/*
 * Wraps a list response of messages, which may be null, in one read-only property.
 */
package solvivan.org.homeba_cn.data.event

import solvivan.org.homeba_cn.data.domain.CommonResponseList
import solvivan.org.homeba_cn.data.domain.Message

class MsgEvent(val data: CommonResponseList<Message>?)
