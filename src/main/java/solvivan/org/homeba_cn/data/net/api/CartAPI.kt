/*
 * Retrofit endpoints for the account cart, each returned as an RxJava Flowable. Reads come paged
 * or unpaged from the same path, and changes are form posts where update and delete carry PUT or
 * DELETE in a _method field.
 */
package solvivan.org.homeba_cn.data.net.api

import solvivan.org.homeba_cn.data.domain.Cart
import solvivan.org.homeba_cn.data.domain.CommonResponse
import solvivan.org.homeba_cn.data.domain.CommonResponseList
import io.reactivex.Flowable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface CartAPI {

    /**
     * This is the paged read, while list() below calls the same path with no page parameter.
     */
    @GET("account/carts")
    fun carts(@Query("page") page: Int): Flowable<CommonResponseList<Cart>>

    //购物车数量（角标）
    @GET("account/carts")
    fun list(): Flowable<CommonResponse<ArrayList<Cart>>>

    @FormUrlEncoded
    @POST("account/carts")
    fun add(@Field("goods_id") goods_id: Int,
            @Field("color_id") color_id: Int,
            @Field("count") count: Int
    ): Flowable<CommonResponse<Any>>


    /**
     * Kotlin callers that omit method send PUT, but the request itself still goes out as a POST.
     */
    @FormUrlEncoded
    @POST("account/carts/{cart_id}")
    fun update(@Path("cart_id") cart_id: Int,
               @Field("count") count: Int,
               @Field("color_id") color_id: Int,
               @Field("_method") method: String = "PUT"
    ): Flowable<CommonResponse<Any>>


    @FormUrlEncoded
    @POST("account/carts/{cart_id}")
    fun delete(@Path("cart_id") cart_id: Int,
               @Field("_method") method: String = "DELETE"
    ): Flowable<CommonResponse<Any>>
}
