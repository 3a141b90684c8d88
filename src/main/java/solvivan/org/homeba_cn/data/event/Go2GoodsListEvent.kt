package solvivan.org.homeba_cn.data.event

/**
 * 切换到商品列表界面
 */
class Go2GoodsListEvent
