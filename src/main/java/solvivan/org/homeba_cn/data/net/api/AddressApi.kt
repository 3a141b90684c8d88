/*
 * Retrofit endpoints for address data: one call fetches the provinces list from cities, and
 * another fetches the streets for an id sent as the id query parameter.
 */
package solvivan.org.homeba_cn.data.net.api

import solvivan.org.homeba_cn.data.domain.CommonResponse
import solvivan.org.homeba_cn.data.domain.CommonResponseList
import solvivan.org.homeba_cn.data.domain.Province
import solvivan.org.homeba_cn.data.domain.Street
import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Query

interface AddressApi {

    @GET("cities")
    fun provinces(): Flowable<CommonResponse<ArrayList<Province>>>

    @GET("cities/streets")
    fun streets(@Query("id") id: Int): Flowable<CommonResponse<ArrayList<Street>>>
    
}
