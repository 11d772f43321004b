/*
 * Reapplies the app-wide font preference from MyApplication to an activity each time it is
 * created, started or resumed. The other lifecycle events do nothing.
 */
package app.ui

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.albevo.wave_iptv.MyApplication

// Classe pour surveiller le cycle de vie des activités et appliquer la police
class FontLifecycleCallbacks(private val app: MyApplication) : Application.ActivityLifecycleCallbacks {
  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { app.applyGlobalFontPreference(activity) }
  override fun onActivityStarted(activity: Activity) { app.applyGlobalFontPreference(activity) }
  /**
   * Applying on create, start and resume means an opening activity receives the call three times.
   * Each later return to the foreground applies it again.
   */
  override fun onActivityResumed(activity: Activity) { app.applyGlobalFontPreference(activity) }
  /**
   * Stopping, saving state, destruction and pausing need no font work.
   */
  override fun onActivityStopped(activity: Activity) {}
  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
  override fun onActivityDestroyed(activity: Activity) {}
  override fun onActivityPaused(activity: Activity) {}
}
