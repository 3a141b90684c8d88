package solvivan.org.homeba_cn.view.fragment

//共享家
const val FROM_SHARE_HOME = 0
//商品
const val FROM_GOODS = 1
