package solvivan.org.homeba_cn.data.event

/**
 * 地址管理发送事件类型
 */
const val TYPE_REFRESH = 0  //刷新地址
const val TYPE_SELECTED = 1 //选择结果
const val TYPE_UPDATE = 2   //更新结果
