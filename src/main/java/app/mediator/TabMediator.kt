package app.mediator

import android.content.Context
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.TextView
import app.strings.StringHelper
import app.support2.DependencyOps
import app.support2.MyWaveSectionItem
import app.support2.SectionOrderAdapter
import app.util.AppUtils
import app.util.PlayerSelectionListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment

// Clase de uso múltiple: los campos genéricos cambian de significado según el constructor usado.
// The library pieces once merged in here (OkHttp's exchange, gRPC's GET framer and Material's
// TabLayoutMediator), which only reached library internals and which no project code builds,
// are left out.
@Suppress("UNCHECKED_CAST")
class TabMediator() : DependencyOps, PlayerSelectionListener {

    // Section-order rows (MyWaveSettingsFragment): the fragment, its rows, the one-element adapter
    // holder, the one-element grabbed-row slot (-1 = none) and whether rows can be moved.
    @JvmField
    var fragment: Any? = null
    @JvmField
    var items: ArrayList<MyWaveSectionItem>? = null
    @JvmField
    var adapterHolder: Array<SectionOrderAdapter?>? = null
    @JvmField
    var grabbedPosition: IntArray? = null
    @JvmField
    var dragEnabled: Boolean = false

    // Player chooser (PreferencesFragment): which preference pair, and the views showing it.
    @JvmField
    var trailer: Boolean = false
    @JvmField
    var context: Context? = null
    @JvmField
    var valueView: TextView? = null
    @JvmField
    var iconView: ImageView? = null

    override fun setItemChecked(position: Int, checked: Boolean) {
        if (position >= 0) {
            val items = this.items!!
            if (position < items.size) {
                items[position].isChecked = checked
                val currentAdapter = adapterHolder!![0]
                currentAdapter?.notifyItemChanged(position)
            }
        }
    }

    override fun toggleItem(position: Int) {
        val currentAdapter = adapterHolder!![0]
        if (currentAdapter != null) {
            val holderArr = grabbedPosition!!
            val selected = holderArr[0]
            // The slot holds -1 when no row is held. A press picks a row only when none is held
            // and releases it only on that same row. Pressing another row while one is held does
            // nothing.
            if (selected == -1) {
                holderArr[0] = position
                currentAdapter.setSelectedPosition(position)
            } else if (selected == position) {
                holderArr[0] = -1
                currentAdapter.setSelectedPosition(-1)
            }
        }
    }

    // Navegación con mando: mover, activar o seleccionar secciones.
    override fun onKeyToggle(position: Int, keyCode: Int): Boolean {
        if (position >= 0) {
            val items = this.items!!
            if (position < items.size) {
                val currentAdapter = adapterHolder!![0]
                val holderArr = grabbedPosition!!
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        // Moves by -1 or +1. Without an adapter the key is not consumed.
                        return currentAdapter != null && MyWaveSettingsFragment.moveItem(fragment as MyWaveSettingsFragment, position, -1, holderArr, items, currentAdapter)
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        return currentAdapter != null && MyWaveSettingsFragment.moveItem(fragment as MyWaveSettingsFragment, position, 1, holderArr, items, currentAdapter)
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        // The enabled flag flips only when rows can be moved and no row is held for
                        // moving; otherwise the key is not consumed.
                        if (dragEnabled && holderArr[0] == -1) {
                            items[position].isChecked = items[position].isChecked.not()
                            currentAdapter?.notifyItemChanged(position)
                            return true
                        }
                        return false
                    }
                    KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                        if (currentAdapter != null) {
                            val selected = holderArr[0]
                            if (selected == -1) {
                                holderArr[0] = position
                                currentAdapter.setSelectedPosition(position)
                            } else if (selected == position) {
                                holderArr[0] = -1
                                currentAdapter.setSelectedPosition(-1)
                            }
                        }
                        return true
                    }
                    KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_LEFT -> {
                        // With a row held, the key releases it and is consumed; with none held, it
                        // falls through to return false.
                        if (holderArr[0] != -1) {
                            holderArr[0] = -1
                            currentAdapter?.setSelectedPosition(-1)
                            return true
                        }
                    }
                    else -> return false
                }
            }
        }
        return false
    }

    override fun onPlayerSelected(info: ResolveInfo) {
        val context = this.context!!
        // trailer picks the preference pair: the trailer player when true, the external player
        // otherwise.
        val trailer = this.trailer
        if (trailer) AppUtils.saveResolvedActivity(context, "pref_trailer_player_package", "pref_trailer_player_activity", info)
        else AppUtils.saveResolvedActivity(context, "pref_external_player_package", "pref_external_player_activity", info)
        (fragment as PreferencesFragment).bindPlayerChoice(iconView!!, valueView!!, trailer)
    }

    override fun onPlayerDismissed() {
        val context = this.context!!
        val trailer = this.trailer
        if (trailer) AppUtils.removePrefs(context, "pref_trailer_player_package", "pref_trailer_player_activity")
        else AppUtils.removePrefs(context, "pref_external_player_package", "pref_external_player_activity")
        (fragment as PreferencesFragment).bindPlayerChoice(iconView!!, valueView!!, trailer)
    }

    @JvmField
    var target: Any? = null
    @JvmField
    var holder: Any? = null
    @JvmField
    var state: Any? = null
    @JvmField
    var owner: Any? = null
    @JvmField
    var attached: Boolean = false

    constructor(
        baseUrl: String?, username: String?, password: String?, enabled: Boolean, payload: String?, params: HashMap<*, *>?
    ) : this() {
        this.owner = baseUrl
        this.target = username
        this.holder = password
        this.attached = enabled
        this.state = payload
    }

    /**
     * Returns null unless enabled. Example: base "B", user "u", password "p" gives
     * "B/get.php?username=u&password=p&type=m3u_plus&output=ts".
     */
    fun buildM3uUrl(): String? {
        if (!attached) {
            return null
        }
        return StringHelper.appendAll(
            StringBuilder().append(owner as String?).append("/get.php?username=").append(target as String?)
                .append("&password="), holder as String?, "&type=m3u_plus&output=ts"
        )
    }

    companion object {
        @JvmStatic
        fun fromPayload(payload: String?): TabMediator {
            // Only the payload is set; attached stays false, so buildM3uUrl returns null.
            return TabMediator(null, null, null, false, payload, null)
        }
    }

    // Onboarding analytics (AppIntroActivity): analytics holds the FirebaseAnalytics instance,
    // startTimestamp the moment onboarding started.
    @JvmField
    var analytics: Any? = null
    @JvmField
    var startTimestamp: Long = 0L

    constructor(context: Context) : this() {
        this.analytics = FirebaseAnalytics.getInstance(context)
    }

    fun trackError(method: String, errorType: String, message: String?) {
        val bundle = Bundle()
        bundle.putString("connection_method", method)
        bundle.putString("error_type", errorType)
        bundle.putString("error_message", message?.take(100) ?: "")
        (analytics as FirebaseAnalytics).logEvent("onboarding_error", bundle)
    }

    fun logSkipNavigation() {
        val bundle = Bundle()
        bundle.putString("destination", "M3ULoadingActivity")
        (analytics as FirebaseAnalytics).logEvent("onboarding_skip_navigation", bundle)
    }

    fun logEvent(timestamp: Long, playlistType: String?) {
        val bundle = Bundle()
        bundle.putString("playlist_type", playlistType ?: "unknown")
        bundle.putLong("time_to_first_playlist_ms", timestamp - startTimestamp)
        (analytics as FirebaseAnalytics).logEvent("onboarding_playlist_added", bundle)
    }


    // The playlist source (qr, id, url) was received at timestamp.
    fun recordSource(timestamp: Long, source: String) {
        val bundle = Bundle()
        bundle.putString("source", source)
        bundle.putLong("time_since_start_ms", timestamp - startTimestamp)
        (analytics as FirebaseAnalytics).logEvent("onboarding_source_received", bundle)
    }

    // When the last onboarding slide was shown (AppIntroActivity's slide tracking).
    @JvmField
    var lastSlideTimestamp: Long = 0L

    // The intro was completed: logged with the time it took.
    fun onIntroFinished() {
        val bundle = Bundle()
        bundle.putLong("time_since_start_ms", System.currentTimeMillis() - startTimestamp)
        (analytics as FirebaseAnalytics).logEvent("onboarding_completed", bundle)
    }

    // Onboarding is left for the content screens: the last slide's time goes out with the exit event.
    fun flush() {
        val bundle = Bundle()
        bundle.putLong("time_since_start_ms", System.currentTimeMillis() - startTimestamp)
        bundle.putLong("last_slide_since_start_ms", if (lastSlideTimestamp > 0L) lastSlideTimestamp - startTimestamp else 0L)
        (analytics as FirebaseAnalytics).logEvent("onboarding_exit", bundle)
    }
}
