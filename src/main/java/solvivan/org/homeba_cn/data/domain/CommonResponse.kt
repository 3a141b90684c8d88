package solvivan.org.homeba_cn.data.domain

//接口返回的统一结构
class CommonResponse<out T>(val status: Boolean, val data: T, val message: String)
