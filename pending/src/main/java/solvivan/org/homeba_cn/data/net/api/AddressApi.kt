package solvivan.org.homeba_cn.data.net.api

import solvivan.org.homeba_cn.data.domain.CommonResponseList
import solvivan.org.homeba_cn.data.domain.Province
import solvivan.org.homeba_cn.data.domain.Street
import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Query

interface AddressApi {

    @GET("cities")
    fun cityList(): Flowable<CommonResponseList<Province>>

    @GET("cities/streets")
    fun streetList(@Query("id") id: Int): Flowable<CommonResponseList<Street>>
    
}
