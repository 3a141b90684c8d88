/*
 * Retrofit endpoints for shared homes, each returning an RxJava Flowable wrapped in CommonResponse
 * or CommonResponseList. They mirror the scene routes: banners, a paged list, detail, comments and
 * likes. Ids fill path segments, and page queries default to 1.
 */
package solvivan.org.homeba_cn.data.net.api

import solvivan.org.homeba_cn.data.domain.CommonResponse
import solvivan.org.homeba_cn.data.domain.CommonResponseList
import solvivan.org.homeba_cn.data.domain.Comment
import solvivan.org.homeba_cn.data.domain.Picture
import solvivan.org.homeba_cn.data.domain.ShareHome
import io.reactivex.Flowable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ShareHomeApi {

    @GET("share_homes/banners")
    fun banner(): Flowable<CommonResponseList<Picture>>

    @GET("share_homes")
    fun shareHomeList(@Query("page") page: Int = 1): Flowable<CommonResponseList<ShareHome>>

    @GET("share_homes/{share_home_id}/comments")
    fun comments(@Path("share_home_id") shareHomeId: Int, @Query("page") page: Int = 1): Flowable<CommonResponseList<Comment>>

    /**
     * Form-encoded POST: content goes in the request body as a field, and the Void type means no
     * response data is expected.
     */
    @FormUrlEncoded
    @POST("share_homes/{share_home_id}/comments")
    fun addComment(@Path("share_home_id") shareHomeId: Int, @Field("content") content: String): Flowable<CommonResponse<Void>>

    @GET("share_homes/{id}")
    fun shareHomeDetail(@Path("id") id: Int): Flowable<CommonResponse<ShareHome>>

    @POST("share_homes/{id}/likes")
    fun like(@Path("id") id: Int): Flowable<CommonResponse<Any>>

    /**
     * The id segment is fixed to 1 here, so only page changes between calls.
     */
    @GET("share_homes/1/likes")
    fun likes(@Query("page") page: Int = 1): Flowable<CommonResponseList<ShareHome>>
}
