/*
 * Retrofit endpoints for magazines: detail by id, a paged comment list, posting a comment, related
 * magazines, the liked list and liking one. Paged calls default to page 1 for Kotlin callers, and
 * each call yields an RxJava Flowable built by the Retrofit adapter.
 */
package solvivan.org.homeba_cn.data.net.api

import solvivan.org.homeba_cn.data.domain.Comment
import solvivan.org.homeba_cn.data.domain.CommonResponse
import solvivan.org.homeba_cn.data.domain.CommonResponseList
import solvivan.org.homeba_cn.data.domain.Magazine
import io.reactivex.Flowable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * likes puts a literal 1 in its path segment instead of an id, while like posts to the same route
 * with the real id and sends no form fields.
 */
interface MagazineApi {
    /**
     * 获取杂志详情
     */
    @GET("magazines/{magazine_id}")
    fun magazineDetail(@Path("magazine_id") id: Int): Flowable<CommonResponse<Magazine>>


    /**
     * 获取评论列表
     */
    @GET("magazines/{magazine_id}/comments")
    fun comments(@Path("magazine_id") magazine_id: Int, @Query("page") page: Int = 1)
            : Flowable<CommonResponseList<Comment>>


    /**
     * 发评论
     */
    @FormUrlEncoded
    @POST("magazines/{magazine_id}/comments")
    fun addComment(@Path("magazine_id") magazine_id: Int, @Field("content") content: String)
            : Flowable<CommonResponse<Void>>

    /**
     * 关联杂志
     */
    @GET("magazines/{magazine_id}/relations")
    fun relations(@Path("magazine_id") id: Int): Flowable<CommonResponseList<Magazine>>

    /**
     * 我喜欢
     */
    @GET("magazines/1/likes")
    fun likes(@Query("page") page: Int = 1): Flowable<CommonResponseList<Magazine>>

    /**
     * 喜欢杂志
     */
    @POST("magazines/{id}/likes")
    fun like(@Path("id") id: Int): Flowable<CommonResponse<Any>>
}
