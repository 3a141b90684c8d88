/*
 * Pairs one put with one URL lookup, both for the bucket and key given at construction.
 */
package solvivan.org.homeba_cn.utils

import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.model.PutObjectRequest

/**
 * 把本地文件上传到 OSS 的 bucket/objectKey，返回对象的公开地址。阻塞调用，在 io 线程里用。
 */
class MultipartUploader(private val oss: OSS, private val bucket: String?, private val objectKey: String,
                        private val localPath: String?) {

    fun upload(): String {
        oss.putObject(PutObjectRequest(bucket, objectKey, localPath))
        // This line is reached only after putObject returns, so a failed upload throws instead of
        // yielding a URL.
        return oss.presignPublicObjectURL(bucket, objectKey)
    }
}
