/*
 * Fetches image bytes for Glide through an OkHttpClient. loadData builds a request from the
 * GlideUrl and its headers, runs it synchronously, and returns the body stream wrapped with its
 * declared length. The stream and response body are kept in fields so that cleanup can close both,
 * stream first.
 */
package solvivan.org.homeba_cn.data.image

import com.bumptech.glide.Priority
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.util.ContentLengthInputStream
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import java.io.IOException
import java.io.InputStream

/**
 * A DataFetcher that uses an [OkHttpClient] to load data for Glide.
 */
class OkHttpStreamFetcher(private val client: OkHttpClient, private val url: GlideUrl) : DataFetcher<InputStream> {
    private var stream: InputStream? = null
    private var responseBody: ResponseBody? = null

    @Throws(Exception::class)
    override fun loadData(priority: Priority): InputStream {
        val requestBuilder = Request.Builder().url(url.toStringUrl())
        for ((key, value) in url.getHeaders()) {
            requestBuilder.addHeader(key, value)
        }

        val request = requestBuilder.build()
        val response = client.newCall(request).execute()
        // The body is stored before the status check so that cleanup can still close it when a
        // failed response throws just below.
        responseBody = response.body()
        if (!response.isSuccessful) {
            throw IOException("Request failed with code: " + response.code())
        }

        val contentLength = responseBody!!.contentLength()
        // The raw byte stream is wrapped together with the body's declared content length, and
        // this wrapper is the stream that cleanup closes first.
        stream = ContentLengthInputStream.obtain(responseBody!!.byteStream(), contentLength)
        return stream!!
    }

    override fun cleanup() {
        if (stream != null) {
            try {
                stream!!.close()
            } catch (e: IOException) {
                // ignore close failures
            }

        }
        if (responseBody != null) {
            responseBody!!.close()
        }
    }

    /**
     * Glide identifies this load by the GlideUrl's cache key.
     */
    override fun getId(): String = url.cacheKey

    override fun cancel() {
    }

}
