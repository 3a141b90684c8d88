/*
 * Declares the Retrofit endpoints for account, login, address, coupon and share-home requests.
 * Retrofit generates the implementation, so each method only maps its arguments onto a relative
 * URL, form fields, query parameters or a raw body. Every method returns an RxJava Flowable, and
 * with Retrofit's RxJava call adapter no request is sent until something subscribes. Single items
 * are decoded into CommonResponse and collections into CommonResponseList. Several updates and
 * deletes go out as POST, with a _method form field naming the intended verb.
 */
package solvivan.org.homeba_cn.data.net.api

import solvivan.org.homeba_cn.data.domain.Address
import solvivan.org.homeba_cn.data.domain.CommonResponse
import solvivan.org.homeba_cn.data.domain.CommonResponseList
import solvivan.org.homeba_cn.data.domain.Coupon
import solvivan.org.homeba_cn.data.domain.ShareHome
import solvivan.org.homeba_cn.data.domain.Token
import solvivan.org.homeba_cn.data.domain.User
import io.reactivex.Flowable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Kotlin default arguments in these methods apply only at Kotlin call sites. Retrofit always
 * receives the value actually passed, so Java callers must supply _method and id themselves.
 */
interface UserAPI {

    /**
     * Only the mobile is posted. The data type is Any, so callers can read the wrapper but get no
     * typed payload.
     */
    @FormUrlEncoded
    @POST("account/send_code")
    fun sendCode(@Field("mobile") mobile: String):Flowable<CommonResponse<Any>>

    @FormUrlEncoded
    @POST("account/wx_login")
    fun loginByWX(@Field("access_token") access_token: String, @Field("open_id") open_id: String) : Flowable<CommonResponse<Token>>

    /**
     * Takes union_id as well as mobile and code. Like both login calls, it yields a Token.
     */
    @FormUrlEncoded
    @POST("account/bind_mobile")
    fun bindPhone(@Field("mobile") mobile: String, @Field("code") code: String, @Field("union_id") union_id: String) : Flowable<CommonResponse<Token>>

    @FormUrlEncoded
    @POST("account/login")
    fun loginByPhone(@Field("mobile") mobile: String, @Field("code") code: String) : Flowable<CommonResponse<Token>>

    @FormUrlEncoded
    @POST("account/change_mobile")
    fun updatePhone(@Field("mobile") mobile: String, @Field("code") code: String) : Flowable<CommonResponse<Any>>

    /**
     * All nine fields are non-null and are sent even when empty. is_default is an Int, not a
     * Boolean, so callers pass a number.
     */
    @FormUrlEncoded
    @POST("account/addresses")
    fun saveAddress(@Field("name") name: String,
                    @Field("province") province: String,
                    @Field("city") city: String,
                    @Field("area") area: String,
                    @Field("address") address: String,
                    @Field("postcode") postcode: String,
                    @Field("phone") phone: String,
                    @Field("street") street: String,
                    @Field("is_default") is_default: Int) : Flowable<CommonResponse<Address>>

    @GET("account/addresses")
    fun addressList() : Flowable<CommonResponseList<Address>>

    /**
     * This overload changes only is_default. For example, updateAddress(5, 1) posts is_default=1
     * and _method=PUT to account/addresses/5. The full overload below shares this name and path,
     * and the number of arguments decides which one is called.
     */
    @FormUrlEncoded
    @POST("account/addresses/{address_id}")
    fun updateAddress(@Path("address_id") id: Int, @Field("is_default") is_default: Int, @Field("_method") method: String = "PUT") : Flowable<CommonResponse<Any>>

    /**
     * Sent as a POST carrying _method=DELETE, with no address fields.
     */
    @FormUrlEncoded
    @POST("account/addresses/{address_id}")
    fun deleteAddress(@Path("address_id") id: Int, @Field("_method") method: String = "DELETE") : Flowable<CommonResponse<Any>>

    @FormUrlEncoded
    @POST("account/addresses/{address_id}")
    fun updateAddress(@Path("address_id") id: Int,
                      @Field("name") name: String,
                      @Field("province") province: String,
                      @Field("city") city: String,
                      @Field("area") area: String,
                      @Field("address") address: String,
                      @Field("postcode") postcode: String,
                      @Field("phone") phone: String,
                      @Field("street") street: String,
                      @Field("is_default") is_default: Int,
                      @Field("_method") method: String = "PUT") : Flowable<CommonResponse<Any>>

    /**
     * This call is not form-encoded: the caller builds the RequestBody, which carries its own
     * content type. id defaults to 1, so without an argument the URL is account/users/1.
     */
    @POST("account/users/{id}")
    fun updateUserInfo(@Body body: RequestBody, @Path("id") id:Int = 1) : Flowable<CommonResponse<Any>>

    @GET("account/users")
    fun userInfo() :  Flowable<CommonResponse<User>>

    /**
     * All pictures travel in one string field, and the result is an Int.
     */
    @FormUrlEncoded
    @POST("apply_pictures/")
    fun applyPictures(@Field("pictures") picture:String) : Flowable<CommonResponse<Int>>

    @GET("account/share_homes")
    fun shareHomes() : Flowable<CommonResponseList<ShareHome>>

    /**
     * Uses the same path as applyForShareHome without an id. This GET returns a single ShareHome
     * rather than a list.
     */
    @GET("apply_share_homes/")
    fun shareHomeApplyStatus() : Flowable<CommonResponse<ShareHome>>

    /**
     * goods_ids and counts are passed through unchanged as query strings. Any joining of several
     * ids or counts must be done by the caller.
     */
    @GET("account/coupons/order_coupons")
    fun couponsAvaliable(@Query("goods_ids") goods_id: String, @Query("counts") count: String) : Flowable<CommonResponseList<Coupon>>

    /**
     * Posts no fields or body. The Void data type leaves only the wrapper fields usable.
     */
    @POST("account/new_gift_pack_receives")
    fun gift() : Flowable<CommonResponse<Void>>

    /**
     * Unlike couponsAvaliable, this takes no goods and returns the account's coupon list.
     */
    @GET("account/coupons")
    fun coupons() : Flowable<CommonResponseList<Coupon>>
    /**
     * Has the same response shape as coupons, but at the overdue path.
     */
    @GET("account/coupons/overdue")
    fun couponsOverdue() : Flowable<CommonResponseList<Coupon>>

    /**
     * 共享家申请
     */
    @FormUrlEncoded
    @POST("apply_share_homes/")
    fun applyForShareHome(@Field("province") province: Int,
                             @Field("city") city: Int,
                             @Field("region") region: Int,
                             @Field("building") building: String,
                             @Field("house_type") house_type: String,
                             @Field("house_area") house_area: Float,
                             @Field("into_date") into_date: String,
                             @Field("description") description: String,
                             @Field("name") name: String,
                             @Field("age") age: String,
                             @Field("trade") trade: String,
                             @Field("profile") profile: String): Flowable<CommonResponse<Any>>

    /**
     * 修改申请项
     */
    @FormUrlEncoded
    @POST("apply_share_homes/{id}")
    fun applyForShareHome(@Path("id") id: Int,
                          @Field("province") province: Int,
                          @Field("city") city: Int,
                          @Field("region") region: Int,
                          @Field("building") building: String,
                          @Field("house_type") house_type: String,
                          @Field("house_area") house_area: Float,
                          @Field("into_date") into_date: String,
                          @Field("description") description: String,
                          @Field("name") name: String,
                          @Field("age") age: String,
                          @Field("trade") trade: String,
                          @Field("profile") profile: String,
                          @Field("_method") method: String = "PUT"): Flowable<CommonResponse<Any>>

    /**
     * 审核申请
     */
    @FormUrlEncoded
    @POST("apply_share_homes/{id}")
    fun applyForShareHome(@Path("id") id: Int,
                          @Field("_method") method: String = "PUT",
                          @Field("audit") audit: String = "audit"): Flowable<CommonResponse<Any>>

}
