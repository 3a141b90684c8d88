/*
 * One page of list results; data may be null when absent.
 */
package solvivan.org.homeba_cn.data.domain

//分页列表的返回结构，pageSize 为最后一页的页码
class CommonResponseList<T> {
    var status: Boolean = false
    var message: String = ""
    var pageSize: Int = 0
    var data: List<T>? = null
}
