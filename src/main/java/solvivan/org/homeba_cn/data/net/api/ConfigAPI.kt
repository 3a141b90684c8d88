/*
 * Retrofit endpoints for app-wide data: the splash ad, contact details, feedback, share
 * statistics, gift info and device registration. Reads and feedback come wrapped in
 * CommonResponse, while shareStatistics and updateDeviceInfo return Flowable<Any>, which leaves
 * their bodies untyped for the caller.
 */
package solvivan.org.homeba_cn.data.net.api

import android.os.Build
import solvivan.org.homeba_cn.data.domain.CommonResponse
import solvivan.org.homeba_cn.data.domain.Contact
import solvivan.org.homeba_cn.data.domain.Gift
import solvivan.org.homeba_cn.data.domain.Splash
import io.reactivex.Flowable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * When a Kotlin caller omits updateDeviceInfo's arguments, the defaults are worked out on each
 * call: device-id from Build.SERIAL and os-version from the current SDK_INT as text, plus fixed
 * app-version and device-type strings.
 */
interface ConfigAPI {

    /**
     * 广告
     */
    @GET("splashes")
    fun splash(): Flowable<CommonResponse<Splash>>

    /**
     * 联系我们
     */
    @GET("contacts")
    fun contactUs(): Flowable<CommonResponse<Contact>>


    /**
     * 客户反馈
     */
    @FormUrlEncoded
    @POST("feedback")
    fun feedback(@Field("linkman") linkman: String,
                 @Field("content") content: String): Flowable<CommonResponse<Any>>

    /**
     * 分享统计
     */
    @FormUrlEncoded
    @POST("statistics")
    fun shareStatistics(@Field("type") type: String, @Field("type_id") type_id: Int): Flowable<Any>

    /**
     * 礼品
     */
    @GET("gift")
    fun gift(): Flowable<CommonResponse<Gift>>


    /**
     * 更新设备信息
     */
    @FormUrlEncoded
    @POST("account/devices")
    fun updateDeviceInfo(@Field("device-id") deviceId: String = Build.SERIAL,
                         @Field("app-version") appVersion: String = "2.2",
                         @Field("os-version") osVersion: String = Build.VERSION.SDK_INT.toString(),
                         @Field("device-type") type: String = "android"
    ): Flowable<Any>
    
    
    
}
