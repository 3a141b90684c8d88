/*
 * Retrofit endpoints for scenes, each returning an RxJava Flowable of a CommonResponse or a
 * CommonResponseList. The routes cover paged lists, single scene detail, comments and likes, and
 * goods tied to a scene. The scene id goes into the path, and every page query defaults to 1.
 */
package solvivan.org.homeba_cn.data.net.api

import solvivan.org.homeba_cn.data.domain.CommonResponse
import solvivan.org.homeba_cn.data.domain.CommonResponseList
import solvivan.org.homeba_cn.data.domain.Comment
import solvivan.org.homeba_cn.data.domain.Goods
import solvivan.org.homeba_cn.data.domain.Scene
import io.reactivex.Flowable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface SceneApi {

    @GET("scenes")
    fun sceneList(@Query("page") page: Int = 1): Flowable<CommonResponseList<Scene>>

    @GET("scenes/{scene_id}/comments")
    fun comments(@Path("scene_id") sceneId: Int, @Query("page") page: Int = 1): Flowable<CommonResponseList<Comment>>

    /**
     * Form-encoded, so content is sent as a body field rather than in the URL; Void means no
     * payload is read back.
     */
    @FormUrlEncoded
    @POST("scenes/{scene_id}/comments")
    fun addComment(@Path("scene_id") sceneId: Int, @Field("content") content: String): Flowable<CommonResponse<Void>>

    @GET("scenes/{scene_id}")
    fun sceneDetail(@Path("scene_id") id: Int): Flowable<CommonResponse<Scene>>

    @POST("scenes/{scene_id}/likes")
    fun like(@Path("scene_id") id: Int): Flowable<CommonResponse<Any>>

    /**
     * This path is fixed to scene 1 instead of taking an id; only the page varies.
     */
    @GET("scenes/1/likes")
    fun likes(@Query("page") page: Int = 1): Flowable<CommonResponseList<Scene>>

    @GET("scenes/{scene_id}/goods_relations")
    fun relatedGoods(@Path("scene_id") id: Int): Flowable<CommonResponseList<Goods>>

    /**
     * The path placeholder here is named id, so the annotation must say "id" to match it.
     */
    @POST("scenes/{id}/buy_all_goods")
    fun addRelated2cart(@Path("id") sceneId: Int): Flowable<CommonResponse<Any>>
}
