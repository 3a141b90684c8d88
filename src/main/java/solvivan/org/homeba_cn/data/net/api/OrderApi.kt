/*
 * Declares the Retrofit order endpoints. Totals and coupon counts are GET queries, while
 * submitting, paying and deleting send form-encoded fields. Each call returns a Flowable of a
 * wrapped response. The list parameters are comma-joined strings, for example goods_ids "3,5" with
 * counts "1,2".
 */
package solvivan.org.homeba_cn.data.net.api

import solvivan.org.homeba_cn.data.domain.CommonResponse
import solvivan.org.homeba_cn.data.domain.CommonResponseList
import solvivan.org.homeba_cn.data.domain.Coupon
import solvivan.org.homeba_cn.data.domain.Order
import solvivan.org.homeba_cn.data.domain.OrderTotal
import io.reactivex.Flowable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

//订单：确认、提交、支付、列表、详情、取消、删除。goods_ids、counts、color_ids 为逗号分隔
interface OrderApi {

    /**
     * coupon_id is an Int and cannot be null here, so it is always sent as a query parameter.
     */
    @GET("account/orders/total")
    fun orderTotal(@Query("goods_ids") goods_ids: String, @Query("counts") counts: String,
                   @Query("coupon_id") coupon_id: Int): Flowable<CommonResponse<OrderTotal>>

    //可用优惠券的数量（count）
    @GET("account/coupons/order_coupons_count")
    fun couponCount(@Query("goods_ids") goods_ids: String, @Query("counts") counts: String): Flowable<CommonResponse<Coupon>>

    /**
     * Sends the three list fields and the two ids in the form body. The created Order comes back
     * in data.
     */
    @FormUrlEncoded
    @POST("account/orders")
    fun submitOrder(@Field("goods_ids") goods_ids: String,
                    @Field("counts") counts: String,
                    @Field("address_id") address_id: Int,
                    @Field("color_ids") color_ids: String,
                    @Field("coupon_id") coupon_id: Int): Flowable<CommonResponse<Order>>

    //Ping++ 的 charge
    @FormUrlEncoded
    @POST("account/orders/{id}/pay")
    fun prePay(@Path("id") id: Int, @Field("channel") channel: String): Flowable<CommonResponse<String>>

    //调试用：不经过支付渠道，直接支付成功
    @POST("account/orders/{id}/simulate_pay")
    fun simulatePay(@Path("id") id: Int): Flowable<CommonResponse<Any>>

    /**
     * Unlike the goods lists, page has no default here and must always be given.
     */
    @GET("account/orders")
    fun getOrders(@Query("page") page: Int): Flowable<CommonResponseList<Order>>

    /**
     * Fetches one order by the id in its path.
     */
    @GET("account/orders/{id}")
    fun getOrder(@Path("id") id: Int): Flowable<CommonResponse<Order>>

    /**
     * Returns the updated Order in data.
     */
    @POST("account/orders/{id}/cancel")
    fun cancelOrder(@Path("id") id: Int): Flowable<CommonResponse<Order>>

    /**
     * Sends a POST with the form field _method=DELETE by default, not an HTTP DELETE, so the
     * method name travels in the body.
     */
    @FormUrlEncoded
    @POST("account/orders/{id}")
    fun deleteOrder(@Path("id") id: Int, @Field("_method") method: String = "DELETE"): Flowable<CommonResponse<Any>>
}
