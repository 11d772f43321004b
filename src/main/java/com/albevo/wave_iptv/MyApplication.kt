/*
 * Sets up app-wide start-up, language and memory handling. onCreate stores the instance in the
 * companion's instanceRef and registers font callbacks. It then takes the surface hot-swap result
 * from stored preferences or starts a one-off background probe, forces night mode, and moves
 * Firebase and initializer work to a separate thread. The stored language is applied to the base
 * context in attachBaseContext, and to the resources in onCreate and on every configuration
 * change. Memory callbacks escalate from cache clearing to a background storage trim, and the
 * aggressiveTrimInProgress flag keeps that trim to one run at a time.
 */
package com.albevo.wave_iptv

import android.app.Activity
import android.view.View
import android.content.Context
import android.content.res.Configuration
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import com.bumptech.glide.Glide
import com.google.firebase.FirebaseApp
import com.google.firebase.appcheck.AppCheckProviderFactory
import com.google.firebase.perf.FirebasePerformance
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.init.AppInitializer
import app.ui.EpgChannelCache
import app.ui.FontLifecycleCallbacks
import app.ui.SeriesCache
import app.util.AppUtils
import app.util.FontApplier
import app.util.PosterPreviewCache
import app.util.QueryCache
import app.util.StorageMaintenance
import app.util.SurfaceHotSwapProbe
import app.util.TimeZoneGuard
import app.util.XtreamUrlParser
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

class MyApplication : Hilt_MyApplication() {
    /**
     * Built with this application and registered in onCreate, so it only sees activity events from
     * that point on.
     */
    private val fontLifecycleCallbacks = FontLifecycleCallbacks(this)
    /**
     * SupervisorJob stops one failed trim from cancelling the scope, so later trims can still
     * launch.
     */
    private val memoryTrimScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Set by compareAndSet when a trim starts and cleared in its finally block; requests that
     * arrive while it is true are dropped, not queued.
     */
    @JvmField
    val aggressiveTrimInProgress = AtomicBoolean(false)

    /**
     * Runs before onCreate, so the language is read through the incoming base context, and the
     * wrapped context becomes this application's base.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(updateBaseContextLocale(base))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyLanguage()
    }

    override fun onCreate() {
        super.onCreate()
        // Set first so that appContext() works for code reached from the rest of onCreate.
        instanceRef = this
        registerActivityLifecycleCallbacks(fontLifecycleCallbacks)
        AppUtils.initDeviceType(this)

        // Use the stored hot-swap result for this device, otherwise probe it once in the background
        val appContext = applicationContext
        val deviceKey = SurfaceHotSwapProbe.deviceSignature()
        val cachedSupport = SurfaceHotSwapProbe.readPrefsResult(appContext)
        if (cachedSupport != null) {
            SurfaceHotSwapProbe.cachedSignature = deviceKey
            SurfaceHotSwapProbe.cachedResult = cachedSupport
        } else if (SurfaceHotSwapProbe.probeRunning.compareAndSet(false, true)) {
            SurfaceHotSwapProbe.probeExecutor.execute { SurfaceHotSwapProbe.probeSync(appContext) }
        }

        // The status reads SUPPORTED only when getCachedResult returns exactly true; false and
        // null both log the fallback text.
        logHotSwapDecision()
        logApiKeyPresence()
        configureFirebaseEndpoints()
        configureFirebaseAppCheck()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        // The new thread lets onCreate return, and applyLanguage run, while Firebase and
        // initializer work may still be in progress.
        Thread { runOnCreate() }.start()
        applyLanguage()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        clearModerateCaches()
        try {
            Glide.get(this).clearMemory()
        } catch (e: Exception) {
            Log.w(TAG, "Glide.clearMemory failed in onLowMemory", e)
        }
        triggerAggressiveMemoryTrim("on_low_memory")
    }

    @Suppress("DEPRECATION")
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Glide gets the raw level first for every level, before any branch-specific clearing.
        try {
            Glide.get(this).trimMemory(level)
        } catch (e: Exception) {
            Log.w(TAG, "Glide.trimMemory failed for level=$level", e)
        }
        when {
            // UI hidden (user went to background). Keep it light: poster cache + search history.
            level == TRIM_MEMORY_UI_HIDDEN -> clearNonCriticalCaches()

            // when takes the first matching branch, so thresholds are tested from highest to
            // lowest. For example, TRIM_MEMORY_MODERATE (60) lands in the moderate branch.
            // TRIM_MEMORY_RUNNING_MODERATE (5) matches no branch and gets only the Glide trim
            // above.
            level >= TRIM_MEMORY_COMPLETE -> {
                clearModerateCaches()
                try { Glide.get(this).clearMemory() } catch (e: Exception) {
                    Log.w(TAG, "Glide.clearMemory failed at TRIM_MEMORY_COMPLETE", e)
                }
                triggerAggressiveMemoryTrim("trim_complete")
            }

            level >= TRIM_MEMORY_MODERATE -> {
                clearModerateCaches()
                triggerAggressiveMemoryTrim("trim_moderate")
            }

            level >= TRIM_MEMORY_BACKGROUND -> clearModerateCaches()

            level >= TRIM_MEMORY_RUNNING_CRITICAL -> {
                clearModerateCaches()
                try { Glide.get(this).clearMemory() } catch (e: Exception) {
                    Log.w(TAG, "Glide.clearMemory failed at TRIM_MEMORY_RUNNING_CRITICAL", e)
                }
                triggerAggressiveMemoryTrim("running_critical")
            }

            level >= TRIM_MEMORY_RUNNING_LOW -> clearModerateCaches()
        }
    }

    /**
     * reason is passed to trim and used in the warning log.
     */
    private fun triggerAggressiveMemoryTrim(reason: String) {
        if (!aggressiveTrimInProgress.compareAndSet(false, true)) return
        memoryTrimScope.launch(Dispatchers.IO) {
            try {
                StorageMaintenance.trim(reason = reason)
            } catch (e: Exception) {
                Log.w(TAG, "Aggressive memory trim failed [$reason]", e)
            } finally {
                aggressiveTrimInProgress.set(false)
            }
        }
    }

    /**
     * Clears the non-critical caches, then trims the series cache and clears the EPG channel cache.
     */
    private fun clearModerateCaches() {
        clearNonCriticalCaches()
        try {
            // The instance is read under the class lock and trimmed only if present, so no
            // SeriesCache is created here.
            synchronized(SeriesCache::class.java) { SeriesCache.instance }?.trimCache()
        } catch (e: Exception) {
            Log.w(TAG, "SeriesCache moderate trim failed", e)
        }
        try { EpgChannelCache.clearAll() } catch (e: Exception) {
            Log.w(TAG, "EPG channel cache clear failed", e)
        }
    }

    /**
     * Clears the search cache with its history and the poster preview cache.
     */
    private fun clearNonCriticalCaches() {
        try {
            // Creates a QueryCache under the class lock when none exists, so a trim can leave a
            // new, empty instance behind.
            val searchCache = synchronized(QueryCache::class.java) {
                if (QueryCache.instance == null) {
                    QueryCache.instance = QueryCache()
                }
                QueryCache.instance!!
            }
            // Evicting and clearing activeQueries under the entries lock means code locking the
            // same object never sees one cleared without the other.
            synchronized(searchCache.entries) {
                searchCache.entries.evictAll()
                searchCache.activeQueries.clear()
            }
        } catch (e: Exception) {
            Log.w(TAG, "SearchCache clear failed", e)
        }
        // Each cache has its own try block, so a failure in the search cache still lets the poster
        // cache be cleared.
        try {
            synchronized(PosterPreviewCache.cache) {
                PosterPreviewCache.cache.evictAll()
            }
        } catch (e: Exception) {
            Log.w(TAG, "PosterPreviewCache clear failed", e)
        }
    }

    private fun applyLanguage() {
        val languageCode = getCurrentLanguage(this)
        // "sys_def" can only come from the stored preference, because getCurrentLanguage otherwise
        // returns a listed code or "en"; in that case the system locale is left untouched.
        if (languageCode == "sys_def") return

        val locale = Locale(languageCode)
        // Also changes the JVM default locale, which later getCurrentLanguage calls read when
        // nothing is stored.
        Locale.setDefault(locale)

        val resources = resources
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        configuration.setLayoutDirection(Locale.ROOT)

        // Changes the application's shared Resources in place, whereas updateBaseContextLocale
        // returns a new context.
        @Suppress("DEPRECATION")
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    private fun updateBaseContextLocale(context: Context): Context {
        val languageCode = getCurrentLanguage(context)
        if (languageCode == "sys_def") return context

        val locale = Locale(languageCode)
        Locale.setDefault(locale)

        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        configuration.setLayoutDirection(Locale.ROOT)
        return context.createConfigurationContext(configuration)
    }

    /**
     * Example: with nothing stored and a system language of "de", this returns "de"; with "ja" it
     * returns "en". Stored values are returned without being checked against the list.
     */
    private fun getCurrentLanguage(context: Context): String {
        val prefs = context.getSharedPreferences("wave_iptv_prefs", Context.MODE_PRIVATE)
        val lang = prefs.getString("selected_language", "") ?: ""
        if (lang.isNotEmpty()) return lang

        val systemLang = Locale.getDefault().language
        val supported = listOf("fr", "en", "es", "it", "pt", "pl", "de", "tr", "nl", "ar", "hr")
        return if (systemLang in supported) systemLang else "en"
    }

    private fun logApiKeyPresence() {}

    private fun logHotSwapDecision() {
        val status = if (SurfaceHotSwapProbe.getCachedResult(this) == true) {
            "SUPPORTED (shared player handoff enabled)"
        } else {
            "UNSUPPORTED (snapshot fallback enforced)"
        }
        Log.i(TAG, "OutputSurface hot-swap status: $status \u2014 device=${SurfaceHotSwapProbe.deviceSignature()}")
    }

    private fun configureFirebaseEndpoints() {
        Log.i(TAG, "Firebase production endpoints active")
    }

    
    private fun configureFirebaseAppCheck() {
                Log.i(TAG, "Firebase App Check skipped: Play services unavailable")
    }

    /**
     * Reflection keeps the debug App Check class optional; any failure, including a missing class,
     * yields null.
     */
    private fun resolveDebugAppCheckProvider(): AppCheckProviderFactory? {
        return try {
            val clazz = Class.forName("com.google.firebase.appcheck.debug.DebugAppCheckProviderFactory")
            val method = clazz.getMethod("getInstance")
            method.invoke(null) as? AppCheckProviderFactory
        } catch (reflectionError: Exception) {
            null
        }
    }

    /**
     * getInstance throws IllegalStateException when there is no default app, which leads to an
     * initialization attempt; if that attempt fails, the result is null.
     */
    private fun ensureFirebaseAppInitialized(): FirebaseApp? {
        return try {
            FirebaseApp.getInstance()
        } catch (e: IllegalStateException) {
            try {
                FirebaseApp.initializeApp(this)
            } catch (initError: Exception) {
                null
            }
        }
    }

    private fun configureFirebasePerformanceCollection(firebaseApp: FirebaseApp?) {
        // Enabled only when both flags are false; for example, autoUpdateFlag false with
        // dataLoaded true disables collection. The flags are read when this runs on the start-up
        // thread.
        val shouldEnable = !AppUtils.autoUpdateFlag && !AppUtils.dataLoaded
        try {
            val performance = FirebasePerformance.getInstance()
            performance.isPerformanceCollectionEnabled = shouldEnable
            Log.i(TAG, "Firebase Performance collection ${if (shouldEnable) "enabled" else "disabled"}")
        } catch (e: Exception) {
            Log.w(TAG, "Unable to configure Firebase Performance collection", e)
        }
    }

    private fun runOnCreate() {
        // Initialize Firebase, falling back to the already initialized default app
        var firebaseApp: FirebaseApp? = null
        try {
            firebaseApp = FirebaseApp.initializeApp(this)
        } catch (e: IllegalStateException) {
        }
        try {
            if (firebaseApp == null) {
                // runCatching turns a getInstance failure into null, and that null is still passed
                // on.
                firebaseApp = runCatching { FirebaseApp.getInstance() }.getOrNull()
            }
            configureFirebasePerformanceCollection(firebaseApp)
        } catch (e: IllegalStateException) {
        }

        AppInitializer.initialize(this)

        // Set only after AppInitializer.initialize returns; if it throws, this flag and the steps
        // below are skipped.
        TimeZoneGuard.INITIALIZED.set(true)

        // Initialiser XtreamUrlParser avec le context applicatif
        XtreamUrlParser.appContext = applicationContext

        val appContext = applicationContext
        // Gets its own thread, so this start-up thread finishes without waiting for maintenance.
        Thread { StorageMaintenance.runMaintenance(appContext) }.start()
    }

    /**
     * Posting moves the font pass to a later message on the view's thread. A font id of 0 applies
     * nothing. Exceptions are swallowed both when posting and inside the posted task.
     */
    fun applyGlobalFontPreference(activity: Activity) {
        try {
            activity.window?.decorView?.let { decorView ->
                decorView.post {
                    try {
                        val fontResId = AppUtils.getFontResId(activity)
                        if (fontResId != 0) {
                            FontApplier.applyFontRecursive(fontResId, decorView)
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    companion object {
        @JvmField
        @Volatile
        var instanceRef: MyApplication? = null

        private const val TAG = "MyApplication"

        @JvmStatic
        fun appContext(): Context = checkNotNull(instanceRef).applicationContext

        /** Applies the activity's chosen UI font to every text view under rootView. */
        @JvmStatic
        fun runApplyGlobalFontPreference(rootView: View, activity: Activity) {
            try {
                // Runs at once on the caller's thread, with no post, unlike
                // applyGlobalFontPreference.
                val fontResId = AppUtils.getFontResId(activity)
                if (fontResId != 0) {
                    FontApplier.applyFontRecursive(fontResId, rootView)
                }
            } catch (e: Exception) {
            }
        }
        /** Runs the application's deferred start-up work (the onCreate background step). */
        @JvmStatic
        fun runOnCreateLambda(app: MyApplication) {
            // Runs the work on the caller's thread, whereas onCreate starts it on a new thread.
            app.runOnCreate()
        }
    }
}
