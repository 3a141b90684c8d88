/*
 * Wraps Glide for loading images into views and custom targets. Every entry point first calls
 * glide(). For each new Glide instance, glide() registers a loader so that GlideUrl requests are
 * fetched by OkHttpStreamFetcher. It then returns a RequestManager bound to the application
 * context, so loads are not tied to an Activity lifecycle.
 */
package solvivan.org.homeba_cn.data.image

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import solvivan.org.homeba_cn.R
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.model.GenericLoaderFactory
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.target.SimpleTarget
import okhttp3.OkHttpClient
import java.io.InputStream

/**
 * 图片加载（Glide），网络图片经 OkHttp 下载（OkHttpStreamFetcher）。
 */
object ImageLoader {
    /**
     * Remembers which Glide instance already has the OkHttp loader, so the loader is registered
     * once per instance and not on every load.
     */
    private var registeredOn: Glide? = null

    private fun glide(context: Context?): RequestManager {
        // A null context throws here, so every caller must pass a context.
        val ctx = context!!.applicationContext
        val glide = Glide.get(ctx)
        // This is a reference comparison, so any different Glide instance gets the loader
        // registered again.
        if (registeredOn !== glide) {
            // One client is created per registration and shared by every fetcher that this factory
            // builds.
            val client = OkHttpClient()
            glide.register(GlideUrl::class.java, InputStream::class.java,
                object : ModelLoaderFactory<GlideUrl, InputStream> {
                    override fun build(context: Context, factories: GenericLoaderFactory): ModelLoader<GlideUrl, InputStream> =
                        ModelLoader { model, _, _ -> OkHttpStreamFetcher(client, model) }

                    override fun teardown() {}
                })
            registeredOn = glide
        }
        return Glide.with(ctx)
    }

    /**
     * The same placeholder resource is shown while the image loads and again if the load fails.
     */
    fun load(context: Context?, imageView: ImageView, url: String?, placeholder: Int = R.mipmap.img_placeholder_690) {
        glide(context).load(url).placeholder(placeholder).error(placeholder).into(imageView)
    }

    //头像等，model 可以是 url 或资源 id
    fun display(context: Context?, imageView: ImageView, model: Any?) {
        glide(context).load(model).into(imageView)
    }

    fun displayFile(context: Context?, imageView: ImageView, uri: Uri) {
        glide(context).load(uri).into(imageView)
    }

    /**
     * Decodes to a Bitmap instead of a drawable and delivers it to the target, not to a view.
     */
    fun loadBitmap(context: Context?, url: String?, target: SimpleTarget<Bitmap>) {
        glide(context).load(url).asBitmap().into(target)
    }

    fun loadInto(context: Context?, url: String?, target: SimpleTarget<GlideDrawable>) {
        glide(context).load(url).into(target)
    }
}
