package solvivan.org.homeba_cn.view.interfaces

//按分类的商品列表，与商品列表相同
interface GoodsListPagerView : GoodsListView
