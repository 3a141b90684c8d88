package solvivan.org.homeba_cn.view.interfaces

//我喜欢的商品列表，与商品列表相同
interface GoodsCollectionListView : GoodsListView
