/*
 * Retrofit endpoints that act on one comment by its id: deleting it through a form post carrying a
 * DELETE _method field, and reporting it with reason and content text.
 */
package solvivan.org.homeba_cn.data.net.api

import solvivan.org.homeba_cn.data.domain.CommonResponse
import io.reactivex.Flowable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

interface CommentApi {


    /**
     * With Void as the type argument, the response payload can hold nothing but null.
     */
    @FormUrlEncoded
    @POST("comments/{comment_id}")
    fun delete(@Path("comment_id") comment_id: Int,
               @Field("_method") method: String = "DELETE"
    ): Flowable<CommonResponse<Void>>


    @FormUrlEncoded
    @POST("comments/{comment_id}/reports")
    fun report(@Path("comment_id") comment_id: Int,
               @Field("reason") reason: String,
               @Field("content") content: String
    ): Flowable<CommonResponse<Void>>
    
}
