package solvivan.org.homeba_cn.data.event

/**
 * 地址管理发送事件类型
 */
const val TYPE_REFRESH = 0  //刷新地址
/**
 * These values must stay distinct because they are compared against AddressEvent.type.
 */
const val TYPE_UPDATE = 1   //更新结果
/**
 * TYPE_REFRESH (0) is the default type when an AddressEvent is built without one.
 */
const val TYPE_SELECTED = 2 //选择结果
