/*
 * Branches every interface method on the kind fixed at construction, so one class acts as a JCA
 * instance factory, a temporal query, a media data-source setter or an empty-collection factory.
 * The companion object holds stateless helpers: a clamped buffer pool, hex and UTF-8 conversion to
 * k_2 values, and two-point paths. The secondary constructor pins kind to 6, which reaches the
 * default branch of every when.
 */
package app.channels.dao

import android.content.pm.SigningInfo
import android.graphics.Bitmap
import android.graphics.Path
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.os.ParcelFileDescriptor
import be.h_2
import be.k_2
import dc.BufferPool
import java.io.IOException
import java.nio.ByteBuffer
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.security.Signature
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.NoSuchPaddingException
import kotlin.text.Charsets

open class BufferUtils(public val kind: Int) :
    com.bumptech.glide.manager.n_2,
    com.google.gson.internal.k_2<Any>,
    d5.p_2,
    d5.d0<Any>,
    ie.q_2<Any?>,
    h9.n_2<Any> {

    /**
     * Rejects an empty packageName with IllegalArgumentException.
     */
    public constructor(packageName: String, signingInfo: SigningInfo) : this(6) {
        require(packageName.length > 0) { "packageName must not be empty" }
    }

    companion object {
        @JvmStatic
        fun createBufferPool(size: Int): BufferPool {
            // Clamps size to 4096..1048576, so 100 becomes 4096 and 2000000 becomes 1048576.
            val min = Math.min(1048576, Math.max(4096, size))
            return BufferPool(h_2(), min)
        }

        @JvmStatic
        fun decodeHex(hex: String): k_2 {
            // Odd lengths are rejected, and an empty string yields zero bytes. Byte i is ce.b_2.a
            // of character 2i shifted left 4, plus ce.b_2.a of character 2i+1, then truncated by
            // toByte.
            if (hex.length % 2 != 0) {
                val message = "Unexpected hex string: ".plus(hex)
                throw IllegalArgumentException(message.toString())
            }
            // Each byte is built from a high and a low hex digit
            val bytes = ByteArray(hex.length / 2) { i ->
                ((ce.b_2.a(hex[i * 2]) shl 4) + ce.b_2.a(hex[i * 2 + 1])).toByte()
            }
            return k_2(bytes)
        }

        @JvmStatic
        fun encodeUtf8(text: String): k_2 {
            // Non-ASCII text yields more bytes than characters; for example "é" gives 2.
            val bytes = text.toByteArray(Charsets.UTF_8)
            val value = k_2(bytes)
            value.c = text
            return value
        }

        @JvmStatic
        public fun makeLine(x1: Float, y1: Float, x2: Float, y2: Float): Path {
            val path = Path()
            path.moveTo(x1, y1)
            path.lineTo(x2, y2)
            return path
        }
    }

    public fun isSpanned(sequence: CharSequence): Boolean {
        return sequence is t0.d_2
    }

    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    override fun a(algorithm: String, provider: Provider?): Any {
        // Kind 24 gives a Cipher, 25 a KeyFactory, 26 a Mac, and any other kind a Signature. A
        // null provider uses the default provider search, and lookup exceptions propagate.
        return when (kind) {
            24 -> if (provider == null) javax.crypto.Cipher.getInstance(algorithm) else javax.crypto.Cipher.getInstance(algorithm, provider)
            25 -> if (provider == null) KeyFactory.getInstance(algorithm) else KeyFactory.getInstance(algorithm, provider)
            26 -> if (provider == null) javax.crypto.Mac.getInstance(algorithm) else javax.crypto.Mac.getInstance(algorithm, provider)
            else -> if (provider == null) Signature.getInstance(algorithm) else Signature.getInstance(algorithm, provider)
        }
    }

    override fun b(temporal: ie.k_2): Any? {
        // Kinds 20 and 21 delegate to ee.g_2.p and ee.l_2.k, and 28 queries with this object.
        // Other kinds try ie.p_2.a and then ie.p_2.e, returning null if both are absent.
        return when (kind) {
            20 -> ee.g_2.p(temporal)
            21 -> ee.l_2.k(temporal)
            28 -> temporal.i(this) as fe.e_2?
            else -> {
                val zone = temporal.i(ie.p_2.a) as ee.r_2?
                zone ?: temporal.i(ie.p_2.e) as ee.r_2?
            }
        }
    }

    override fun d() {}

    override fun e(bitmap: Bitmap, pool: x4.a_2) {}

    @Throws(IOException::class)
    override fun j(extractor: MediaExtractor, source: Any) {
        // Kind 17 expects a ByteBuffer, wrapped in d5.c0_2; other kinds expect a
        // ParcelFileDescriptor, and a mismatched source throws ClassCastException. n follows the
        // same mapping.
        when (kind) {
            17 -> {
                val buffer = source as ByteBuffer
                extractor.setDataSource(d5.c0_2(buffer))
            }
            else -> extractor.setDataSource((source as ParcelFileDescriptor).fileDescriptor)
        }
    }

    override fun n(retriever: MediaMetadataRetriever, source: Any) {
        when (kind) {
            17 -> {
                val buffer = source as ByteBuffer
                retriever.setDataSource(d5.c0_2(buffer))
            }
            else -> retriever.setDataSource((source as ParcelFileDescriptor).fileDescriptor)
        }
    }

    override fun x(): Any {
        // Each call returns a new empty container: 12 a LinkedHashSet, 13 an ArrayList, 14 a
        // ConcurrentHashMap, otherwise a LinkedHashMap.
        return when (kind) {
            12 -> LinkedHashSet<Any>()
            13 -> ArrayList<Any>()
            14 -> ConcurrentHashMap<Any, Any>()
            else -> LinkedHashMap<Any, Any>()
        }
    }
}
