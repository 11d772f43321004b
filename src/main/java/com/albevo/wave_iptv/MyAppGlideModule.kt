package com.albevo.wave_iptv

import android.content.Context
import android.graphics.drawable.PictureDrawable
import android.util.Log
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.resource.bitmap.Downsampler
import com.bumptech.glide.load.resource.gif.GifOptions
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.module.GlideModule
import com.bumptech.glide.request.RequestOptions
import com.caverock.androidsvg.SVG
import common.SvgDrawableTranscoder
import app.ui.SvgStreamDecoder
import java.io.InputStream
import okhttp3.OkHttpClient

/**
 * Module de configuration Glide pour l'application IPTV.
 *
 * Cette classe personnalise certains aspects du chargement d'images :
 * - Format d'image préféré (RGB_565 pour économiser la mémoire)
 * - Cache mémoire LRU de 30 Mo et cache disque dédié
 * - Support des images SVG via un décodeur stream spécifique
 * - Client HTTP personnalisé pour le chargement des images
 */
class MyAppGlideModule : AppGlideModule(), GlideModule {

    // Cette méthode est appelée par Glide pour configurer globalement les options
    // de chargement des images.
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // These become the defaults for every request. Individual requests can still override
        // them.
        val requestOptions = RequestOptions()
            // Utilisation du format RGB_565 réduit la consommation mémoire
            // par rapport à ARGB_8888 tout en gardant une qualité acceptable.
            .set(Downsampler.DECODE_FORMAT, DecodeFormat.PREFER_RGB_565)

            // Même format pour les images animées.
            .set(GifOptions.DECODE_FORMAT, DecodeFormat.PREFER_RGB_565)

            // Désactive les bitmaps matériels lors du décodage.
            .set(Downsampler.ALLOW_HARDWARE_CONFIG, false)

            // Stratégie de cache disque.
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

        // Applique les options de requête par défaut
        // à toutes les demandes de chargement d'image.
        builder.setDefaultRequestOptions(requestOptions)

        // Limite les journaux de Glide aux erreurs.
        builder.setLogLevel(Log.ERROR)

        // Configure une mémoire cache LRU (Least Recently Used)
        // de 30 Mo pour stocker les images en mémoire vive.
        builder.setMemoryCache(LruResourceCache(30L * 1024 * 1024))

        // Met en place un cache disque pour conserver les images
        // entre les sessions de l'application.
        builder.setDiskCache(InternalCacheDiskCacheFactory(context))
    }

    // Cette méthode configure Glide pour supporter les fichiers SVG
    // et remplace le client réseau utilisé pour charger les images.
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // Enregistre un transcodeur SVG vers drawable pour convertir
        // les fichiers SVG en une ressource utilisable par Glide.
        registry.register(
            SVG::class.java,
            PictureDrawable::class.java,
            SvgDrawableTranscoder()
        )

        // Ajoute un décodeur capable de lire les flux SVG et d'en extraire
        // les données pour les convertir en image.
        registry.append(
            "legacy_append",
            InputStream::class.java,
            SVG::class.java,
            SvgStreamDecoder()
        )
        // If building the client throws, the replace below is skipped and Glide keeps its default
        // URL loader, so network images still load.
        try {
            val builder = OkHttpClient.Builder()

            val okHttpClient = builder.build()
            // replace removes the existing GlideUrl-to-InputStream loaders, so every URL load goes
            // through this client.
            registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(okHttpClient))
        } catch (e: Exception) {
            Log.e("MyAppGlideModule", "Failed to create HTTP client", e)
        }
    }
}
