package solvivan.org.homeba_cn.data.domain

//街道
class Street
