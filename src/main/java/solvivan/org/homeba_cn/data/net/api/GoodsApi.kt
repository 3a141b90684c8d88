/*
 * Declares the Retrofit endpoints for goods, their detail parts, likes, categories and album
 * lists. Each returns a Flowable of either a single-object response or a paged list. Paged calls
 * default page to 1 and send it as a query parameter; per-item calls put the id in the path. The
 * liked-goods list uses a fixed 1 in its path, and only its page varies.
 */
package solvivan.org.homeba_cn.data.net.api

import solvivan.org.homeba_cn.data.domain.Category
import solvivan.org.homeba_cn.data.domain.CommonResponse
import solvivan.org.homeba_cn.data.domain.CommonResponseList
import solvivan.org.homeba_cn.data.domain.DesignStory
import solvivan.org.homeba_cn.data.domain.Goods
import solvivan.org.homeba_cn.data.domain.GoodsMeta
import solvivan.org.homeba_cn.data.domain.GoodsScene
import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface GoodsApi {

    /**
     * Omitting page requests goods?page=1.
     */
    @GET("goods")
    fun getGoods(@Query("page") page: Int = 1): Flowable<CommonResponseList<Goods>>

    /**
     * The whole goods object comes back wrapped in data.
     */
    @GET("goods/{id}")
    fun getGoodsDetail(@Path("id") id: Int): Flowable<CommonResponse<Goods>>

    //设计故事，没有时 data 为 null
    @GET("goods/{id}/design_story")
    fun getDesignStory(@Path("id") id: Int): Flowable<CommonResponse<DesignStory?>>

    /**
     * meta and scene responses may carry null data, as the nullable type argument allows.
     */
    @GET("goods/{id}/meta")
    fun getGoodsMeta(@Path("id") id: Int): Flowable<CommonResponse<GoodsMeta?>>

    @GET("goods/{id}/scene")
    fun getGoodsScene(@Path("id") id: Int): Flowable<CommonResponse<GoodsScene?>>

    /**
     * Sends only the id, with no page, yet the result comes back in the paged list shape.
     */
    @GET("goods/{id}/relations")
    fun getRelatedGoods(@Path("id") id: Int): Flowable<CommonResponseList<Goods>>

    //喜欢、取消喜欢
    @POST("goods/{id}/likes")
    fun like(@Path("id") id: Int): Flowable<CommonResponse<Any>>

    //我喜欢的商品
    @GET("goods/1/likes")
    fun getCollectionGoods(@Query("page") page: Int = 1): Flowable<CommonResponseList<Goods>>

    /**
     * Takes no parameters and returns every category in a single list response.
     */
    @GET("categories")
    fun getCategories(): Flowable<CommonResponseList<Category>>

    /**
     * Puts the path id and the page query together. For example, id 7 with page 2 requests
     * categories/7/goods?page=2.
     */
    @GET("categories/{id}/goods")
    fun getGoodsByCategory(@Path("id") id: Int, @Query("page") page: Int = 1): Flowable<CommonResponseList<Goods>>

    //专辑：发现页商品推荐的全部商品
    @GET("discovers/{id}/goods")
    fun getAlbumGoods(@Path("id") id: Int, @Query("page") page: Int = 1): Flowable<CommonResponseList<Goods>>
}
