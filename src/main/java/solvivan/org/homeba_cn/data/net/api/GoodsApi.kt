package solvivan.org.homeba_cn.data.net.api

import solvivan.org.homeba_cn.data.domain.CommonResponse
import solvivan.org.homeba_cn.data.domain.CommonResponseList
import solvivan.org.homeba_cn.data.domain.Goods
import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface GoodsApi {

    @GET("goods")
    fun getGoods(@Query("page") page: Int = 1): Flowable<CommonResponseList<Goods>>

    @GET("goods/{id}")
    fun goodsDetail(@Path("id") id: Int): Flowable<CommonResponse<Goods>>
}
