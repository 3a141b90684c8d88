// Part of the stand-in of the app's server (see StandInServer.kt): the pictures at {host}img/<name>.png, plain PNGs
// made from the name.
package standin

import java.io.ByteArrayOutputStream
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

/** 图片地址 {host}img/<name>.png：按名字生成的纯色 PNG */
object Images {
    fun png(name: String, width: Int = 120, height: Int = 90): ByteArray {
        val rgb = name.hashCode()
        val raw = ByteArrayOutputStream()
        repeat(height) {
            raw.write(0)
            repeat(width) { raw.write(rgb shr 16 and 0xff); raw.write(rgb shr 8 and 0xff); raw.write(rgb and 0xff) }
        }
        val data = ByteArrayOutputStream()
        DeflaterOutputStream(data).use { it.write(raw.toByteArray()) }
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        chunk(out, "IHDR", ByteArrayOutputStream().apply {
            int(this, width); int(this, height); write(byteArrayOf(8, 2, 0, 0, 0))
        }.toByteArray())
        chunk(out, "IDAT", data.toByteArray())
        chunk(out, "IEND", ByteArray(0))
        return out.toByteArray()
    }

    private fun int(out: ByteArrayOutputStream, v: Int) {
        out.write(byteArrayOf((v ushr 24).toByte(), (v ushr 16).toByte(), (v ushr 8).toByte(), v.toByte()))
    }

    private fun chunk(out: ByteArrayOutputStream, type: String, data: ByteArray) {
        int(out, data.size)
        val crc = CRC32()
        crc.update(type.toByteArray()); crc.update(data)
        out.write(type.toByteArray()); out.write(data)
        int(out, crc.value.toInt())
    }
}
