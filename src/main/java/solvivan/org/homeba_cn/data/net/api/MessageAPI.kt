/*
 * Retrofit endpoints for message types and paged messages, each returned as an RxJava Flowable.
 */
package solvivan.org.homeba_cn.data.net.api

import solvivan.org.homeba_cn.data.domain.CommonResponseList
import solvivan.org.homeba_cn.data.domain.Message
import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Query

interface MessageAPI {

    @GET("messages/type")
    fun messageType(): Flowable<CommonResponseList<Message>>

    /**
     * page defaults to 1 but comes before type, so callers who leave out page must pass type by
     * name.
     */
    @GET("messages")
    fun messages(@Query("page") page: Int = 1,
                 @Query("type") type: String): Flowable<CommonResponseList<Message>>
}
