/*
 * Retrofit endpoints for the discovery feed, whose paged items arrive as raw Gson JsonObject
 * values that the caller must interpret.
 */
package solvivan.org.homeba_cn.data.net.api

import solvivan.org.homeba_cn.data.domain.CommonResponseList
import solvivan.org.homeba_cn.data.domain.DiscoveryBanner
import com.google.gson.JsonObject
import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Query

interface DiscoveryAPI {

    @GET("discovers/new_list")
    fun discovery(@Query("page") page: Int = 1): Flowable<CommonResponseList<JsonObject>>


    /**
     * The response is typed as DiscoveryBanner itself, with no CommonResponse wrapper.
     */
    @GET("banners")
    fun banner(): Flowable<DiscoveryBanner>
}
