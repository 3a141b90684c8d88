/*
 * Builds the Retrofit service proxies for the app. init() must run first, to create the shared
 * OkHttpClient with OkHttpInterceptor and 15-second connect and read timeouts. Each service getter
 * then asks retrofit() for the cached instance and creates a fresh proxy from it. Responses are
 * parsed with Gson and returned as RxJava 2 types.
 */
package solvivan.org.homeba_cn.data.net

import android.content.Context
import solvivan.org.homeba_cn.data.net.api.AddressApi
import solvivan.org.homeba_cn.data.net.api.CartAPI
import solvivan.org.homeba_cn.data.net.api.CommentApi
import solvivan.org.homeba_cn.data.net.api.ConfigAPI
import solvivan.org.homeba_cn.data.net.api.DiscoveryAPI
import solvivan.org.homeba_cn.data.net.api.GoodsApi
import solvivan.org.homeba_cn.data.net.api.MagazineApi
import solvivan.org.homeba_cn.data.net.api.MessageAPI
import solvivan.org.homeba_cn.data.net.api.SceneApi
import solvivan.org.homeba_cn.data.net.api.ShareHomeApi
import solvivan.org.homeba_cn.data.net.api.UserAPI
import solvivan.org.homeba_cn.data.net.api.OrderApi
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Retrofit 的创建和各个接口的获取。
 * host 取自 UrlManager，host 变化后下一次获取接口时重建 Retrofit。
 */
object ServiceGenerator {
    /**
     * Set only by init(). retrofit() asserts it non-null, so any service call made before init()
     * throws.
     */
    private var client: OkHttpClient? = null
    private var retrofit: Retrofit? = null

    /**
     * context is unused. Calling init() again replaces the client, but a cached Retrofit keeps
     * using the old client until the host changes.
     */
    fun init(context: Context) {
        client = OkHttpClient.Builder()
            .addInterceptor(OkHttpInterceptor())
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Reads UrlManager.hostSite on every call, so a host change takes effect at the next service
     * request.
     */
    private fun retrofit(): Retrofit {
        val host = UrlManager.hostSite
        // Rebuilds when nothing is cached or when the cached base url text differs from the
        // current host. Otherwise every service shares one Retrofit.
        if (retrofit == null || retrofit!!.baseUrl().toString() != host) {
            retrofit = Retrofit.Builder()
                .baseUrl(host)
                .client(client!!)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        }
        return retrofit!!
    }

    /**
     * Each getter creates a new proxy on every call. A proxy that is kept stays bound to the base
     * url it was created with, even after the host changes.
     */
    fun userService(): UserAPI = retrofit().create(UserAPI::class.java)

    fun cartService(): CartAPI = retrofit().create(CartAPI::class.java)

    fun areaService(): AddressApi = retrofit().create(AddressApi::class.java)

    fun configService(): ConfigAPI = retrofit().create(ConfigAPI::class.java)

    fun messageService(): MessageAPI = retrofit().create(MessageAPI::class.java)

    fun commentService(): CommentApi = retrofit().create(CommentApi::class.java)

    fun discoveryService(): DiscoveryAPI = retrofit().create(DiscoveryAPI::class.java)

    fun magazineService(): MagazineApi = retrofit().create(MagazineApi::class.java)

    fun sceneService(): SceneApi = retrofit().create(SceneApi::class.java)

    fun shareHomeService(): ShareHomeApi = retrofit().create(ShareHomeApi::class.java)

    fun goodsService(): GoodsApi = retrofit().create(GoodsApi::class.java)

    fun orderService(): OrderApi = retrofit().create(OrderApi::class.java)
}
