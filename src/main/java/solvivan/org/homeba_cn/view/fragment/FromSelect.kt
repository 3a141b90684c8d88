package solvivan.org.homeba_cn.view.fragment

//筛选
const val FROM_SELECT = 1
