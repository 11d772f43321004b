/*
 * Implements many library callback and factory interfaces in one class. Methods a, b and x branch
 * on the integer variant, while the other methods behave the same for every instance. The
 * secondary constructors fix the variant. The string constructor also validates JSON and stores it
 * in the caller's Bundle.
 */
package factory

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.content.res.AssetFileDescriptor
import android.graphics.Rect
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavControllerViewModel
import androidx.navigation.a0_2
import cc.f1_2
import cc.f5_2
import com.bumptech.glide.manager.g_2
import com.bumptech.glide.manager.h_2
import com.bumptech.glide.manager.i_2
import com.bumptech.glide.manager.n_2
import com.google.gson.internal.k_2
import d5.d0
import app.channels.dao.o_2
import ee.r_2
import ee.s_2
import ie.p_2
import ie.q_2
import java.io.File
import java.io.IOException
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.util.ArrayDeque
import java.util.TreeMap
import java.util.TreeSet
import java.util.UUID
import java.util.concurrent.ConcurrentSkipListMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.crypto.KeyAgreement
import n3.g0_2
import org.json.JSONObject
import w4.w_2
import wd.l_2

// Several small factories and callbacks in one class; `variant` selects what the switching methods do.
open class VersatileFactory(@JvmField var variant: Int) : com.bumptech.glide.b_2, h_2, g_2, n_2, k_2<Any>, d0<Any>, f5_2<Any>, e4.b_2<Any>, q_2<Any?>, u4.n_2<Any>, h9.n_2<Any> {

    /**
     * Both arguments are ignored; the instance just gets variant 9.
     */
    constructor(manager: com.bumptech.glide.manager.k_2?, fragmentManager: FragmentManager?) : this(9)

    constructor(requestJson: String, candidateQueryData: Bundle) : this(5) {
        // An empty string fails at once. Otherwise the text must parse as a JSONObject, so "{}"
        // passes while "abc" throws IllegalArgumentException before the Bundle is touched.
        var valid = requestJson.length != 0
        if (valid) {
            try {
                JSONObject(requestJson)
            } catch (e: Exception) {
                valid = false
            }
        }
        if (!valid) {
            throw IllegalArgumentException("requestJson must not be empty, and must be a valid JSON")
        }
        // The Bundle is changed in place, so the caller's candidateQueryData carries the request
        // JSON afterwards.
        candidateQueryData.putString("androidx.credentials.BUNDLE_KEY_REQUEST_JSON", requestJson)
    }

    companion object {
        @JvmStatic
        fun fromStyleResource(styleResId: Int, context: Context): VersatileFactory {
            g0_2.e(styleResId != 0, "Cannot create a CalendarItemStyle with a styleResId of 0")
            val array = context.obtainStyledAttributes(styleResId, z6.a_2.w)
            // The rect takes attribute indices 0, 2, 1 and 3 as left, top, right and bottom.
            val insets = Rect(
                array.getDimensionPixelOffset(0, 0),
                array.getDimensionPixelOffset(2, 0),
                array.getDimensionPixelOffset(1, 0),
                array.getDimensionPixelOffset(3, 0)
            )
            l_2.q(context, array, 4)
            l_2.q(context, array, 9)
            l_2.q(context, array, 7)
            array.getDimensionPixelSize(8, 0)
            o_2.a(context, array.getResourceId(5, 0), array.getResourceId(6, 0), d8.a_2(0)).T()
            // Recycling hands the TypedArray back, so every read of it has to come before this
            // line.
            array.recycle()
            // The returned object is variant 10 and keeps none of the values read above.
            val style = VersatileFactory(10)
            g0_2.f(insets.left)
            g0_2.f(insets.top)
            g0_2.f(insets.right)
            g0_2.f(insets.bottom)
            return style
        }

        @JvmStatic
        fun createBackStackEntry(
            context: Context?,
            destination: a0_2,
            arguments: Bundle?,
            hostLifecycleState: androidx.lifecycle.o_2,
            viewModel: NavControllerViewModel?
        ): androidx.navigation.j {
            // A random UUID gives each created entry a distinct id, even for the same destination
            // and arguments.
            val id = UUID.randomUUID().toString()
            return androidx.navigation.j(context, destination, arguments, hostLifecycleState, viewModel, id, null)
        }
    }

    @Throws(NoSuchAlgorithmException::class)
    override fun a(algorithm: String, provider: Provider?): Any = when (variant) {
        // Variant 24 gives a KeyAgreement and 25 a KeyPairGenerator; any other variant gives a
        // MessageDigest. A null provider means the default provider lookup, and an unsupported
        // algorithm throws NoSuchAlgorithmException.
        24 -> if (provider == null) KeyAgreement.getInstance(algorithm) else KeyAgreement.getInstance(algorithm, provider)
        25 -> if (provider == null) KeyPairGenerator.getInstance(algorithm) else KeyPairGenerator.getInstance(algorithm, provider)
        else -> if (provider == null) MessageDigest.getInstance(algorithm) else MessageDigest.getInstance(algorithm, provider)
    }

    override fun b(temporal: ie.k_2): Any? = when (variant) {
        20 -> ee.h_2.o(temporal)
        21 -> {
            // Variant 21 returns the zone found with query p_2.a, but returns null when none is
            // found or when the zone is an s_2.
            val zone = temporal.i(p_2.a) as r_2?
            if (zone == null || zone is s_2) null else zone
        }
        27 -> temporal.i(this) as r_2?
        28 -> temporal.i(this) as ie.r_2?
        else -> {
            val field = ie.a_2.OFFSET_SECONDS
            // The fallback reads the offset-seconds field only if the temporal supports it, and
            // returns null otherwise.
            if (temporal.g(field)) s_2.t(temporal.d(field)) else null
        }
    }

    override fun build(): com.bumptech.glide.request.RequestOptions {
        // Every call returns a new RequestOptions with default settings.
        return com.bumptech.glide.request.RequestOptions()
    }

    override fun c(progress: Float): Boolean {
        throw IllegalStateException("not implemented")
    }

    /**
     * Each call makes a new cached thread pool whose threads come from the factory f1_2.e returns
     * for the name pattern; o is the matching shutdown.
     */
    override fun create(): Any = Executors.newCachedThreadPool(f1_2.e("grpc-okhttp-%d"))

    override fun d(): o4.a_2<Any> {
        throw IllegalStateException("not implemented")
    }

    override fun e(listener: i_2) {
        // A listener is started as soon as it is added, and i below does nothing when it is
        // removed.
        listener.onStart()
    }

    override fun f(progress: Float): Boolean = false

    override fun g(resource: Any, file: File, options: u4.k_2): Boolean {
        // The resource is unwrapped through two casts, so any other resource type throws
        // ClassCastException instead of returning false.
        val drawable = (resource as w_2<*>).get() as h5.b_2
        return try {
            // A read-only view is written, so the drawable's own buffer keeps its position.
            // Success returns true; an IOException returns false, and the warning is logged only
            // when the tag is loggable at that level.
            p5.b_2.d((drawable.a.b as h5.g_2).a.d.asReadOnlyBuffer(), file)
            true
        } catch (e: IOException) {
            if (Log.isLoggable("GifEncoder", 5)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", e)
            }
            false
        }
    }

    override fun h(activity: FragmentActivity) {}

    override fun i(listener: i_2) {}

    override fun isEmpty(): Boolean = true

    @Throws(IOException::class)
    override fun j(extractor: MediaExtractor, data: Any) {
        val descriptor = data as AssetFileDescriptor
        // The offset and length limit reading to the asset's slice of the shared file descriptor.
        extractor.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
    }

    override fun k(options: u4.k_2): Int {
        return 1
    }

    override fun l(): Float = (1f)

    override fun m(): Float {
        return 0f
    }

    override fun n(retriever: MediaMetadataRetriever, data: Any) {
        val descriptor = data as AssetFileDescriptor
        retriever.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
    }

    override fun o(instance: Any) {
        (instance as ExecutorService).shutdown()
    }

    @Throws(PackageManager.NameNotFoundException::class)
    open fun getSignatures(item1: PackageManager, item2: String): Array<Signature?>? {
        // Reads the signatures field of the package info fetched with flags 64. An unknown package
        // name throws NameNotFoundException.
        return item1.getPackageInfo(item2, 64).signatures
    }

    /**
     * Each call returns a new empty container: variant 11 gives TreeSet, 12 ArrayDeque, 13
     * ConcurrentSkipListMap and 14 TreeMap, and any other variant gives com.google.gson.internal.j
     * built with true.
     */
    override fun x(): Any = when (variant) {
        11 -> TreeSet<Any>()
        12 -> ArrayDeque<Any>()
        13 -> ConcurrentSkipListMap<Any, Any>()
        14 -> TreeMap<Any, Any>()
        else -> com.google.gson.internal.j<Any, Any>(true)
    }
}
