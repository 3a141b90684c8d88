package solvivan.org.homeba_cn.data.event

import solvivan.org.homeba_cn.data.domain.Cart

//购物车数量变化
class CartUnreadEvent(val carts: List<Cart>)
