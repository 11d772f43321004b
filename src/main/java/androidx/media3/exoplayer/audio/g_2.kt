/*
 * Bundles a kind, a target and a boolean into a Runnable whose run() switches on the kind. Each
 * branch casts the target to the type that kind expects and uses the boolean as its condition.
 * Kinds 4 to 9 show favourites toasts, hide a view, open the My Wave screen, move focus in the
 * playlist list, toggle guide options or route the splash screen. Any other kind treats the target
 * as a FrameLayout holding section labels. A target of the wrong type for its kind makes run()
 * throw ClassCastException.
 */
package androidx.media3.exoplayer.audio

import android.util.Log
import android.view.View
import android.widget.FrameLayout

import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.MyWaveFragment
import com.albevo.wave_iptv.PlaylistManagementActivity
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.SplashActivity
import com.albevo.wave_iptv.onboarding.AppIntroActivity

import core.ChannelFavManagerTask
import app.ui.SplashRoutingTask
import app.ui.PlaylistManagementTask

import app.util.AppUtils

// Runnable that performs one of several UI actions, selected by [a], on the target [c] with the flag [b].
// Kinds 0-3 (library-internal calls, no project caller) dropped.
class g_2 : Runnable {

    /**
     * Selects the branch. The View constructor fixes it to 5.
     */
    @JvmField
    val a: Int
    @JvmField
    val c: Any
    /**
     * Per-kind condition read by every branch: success, visibility, reload or fallback choice.
     */
    @JvmField
    val b: Boolean

    /**
     * Here the kind comes first, unlike the c_2 constructor.
     */
    constructor(taskType: Int, target: Any, enabled: Boolean) {
        this.a = taskType
        this.c = target
        this.b = enabled
    }
    /**
     * Kind 5 hides the view when enabled is false. True leaves its visibility unchanged.
     */
    constructor(target: View, enabled: Boolean) : this(5, target, enabled)

    override fun run() {
        val isWaveEmpty = b
        val rootView = c
        when (a) {
            // Skips feedback when the activity is finishing or destroyed. On success it shows one
            // toast and calls updateSelection(-1); on failure it shows another toast.
            4 -> {
                val actionHandler = rootView as ChannelFavManagerTask
                val activity = actionHandler.activity
                if (!activity.isFinishing && !activity.isDestroyed) {
                    if (isWaveEmpty) {
                        m_2.s(activity, R.string.toast_tous_les_favoris_ont, activity, 0)
                        actionHandler.updateSelection(-1)
                    } else {
                        m_2.s(activity, R.string.toast_erreur_lors_de_la_alt, activity, 0)
                    }
                }
            }
            5 -> {
                val filterTag = EpgFragment.INITIAL_STATE
                val view = rootView as View
                if (!isWaveEmpty) {
                    view.visibility = View.GONE
                }
            }
            // Switches the activity to the My Wave screen. It records the screen, clears the
            // filter, favourites and history modes, hides the other containers, disables the
            // recycler and shows the wave container.
            6 -> {
                val activity = rootView as FilmsActivity
                activity.isCustomOrder = true
                activity.saveLastScreen("mywave")
                activity.setFilterVisible(false)
                activity.isFavoritesView = false
                activity.isHistoryView = false
                activity.contentContainer?.let {
                    it.setVisibility(View.GONE)
                }
                activity.headerContainer?.let {
                    it.setVisibility(View.GONE)
                }
                activity.overlayContainer?.let {
                    it.setVisibility(View.GONE)
                }
                activity.setRecyclerInteractive(false)
                activity.myWaveContainer?.let {
                    it.setVisibility(View.VISIBLE)
                }
                // The fragment is looked up by tag so repeated runs reuse it. It is committed only
                // when absent or not added. commit() is asynchronous, so the fragment is not
                // attached yet when the lines below run.
                if (activity.myWaveContainer != null) {
                    val manager = activity.supportFragmentManager
                    var waveFragment = manager.findFragmentByTag("MyWaveFragment")
                    if (waveFragment == null) {
                        waveFragment = MyWaveFragment()
                        val transaction = manager.beginTransaction()
                        transaction.replace(R.id.my_wave_container, waveFragment, "MyWaveFragment")
                        transaction.commit()
                    } else if (!waveFragment.isAdded) {
                        val transaction = manager.beginTransaction()
                        transaction.replace(R.id.my_wave_container, waveFragment, "MyWaveFragment")
                        transaction.commit()
                    }
                }
                // Points the top panel's right focus at the hero watch button, if that view
                // exists.
                activity.topPanel?.let { topPanel ->
                    val watchButton = activity.findViewById<View>(R.id.btnMyWaveHeroWatch)
                    if (watchButton != null) {
                        topPanel.setNextFocusRightId(watchButton.id)
                    }
                }
                // A true b reloads the wave content.
                if (isWaveEmpty) {
                    activity.reloadMyWave()
                }
            }
            // With more than one item, focus goes to the first row's set-active button. With one
            // or none, it goes to an add button at position 0. If that view is missing or not
            // focusable, b chooses between focusing the list directly and posting
            // PlaylistManagementTask(activity, 1).
            7 -> {
                val activity = rootView as PlaylistManagementActivity
                val adapter = activity.adapter ?: return
                if (adapter.itemCount > 1) {
                    val firstViewHolder = activity.playlistList.findViewHolderForAdapterPosition(0)
                    val buttonRequestFocus = firstViewHolder?.itemView?.findViewById<View>(R.id.btnSetActive)
                    if (buttonRequestFocus != null && buttonRequestFocus.isFocusable) {
                        buttonRequestFocus.requestFocus()
                        return
                    }
                } else {
                    val firstViewHolder = activity.playlistList.findViewHolderForAdapterPosition(0)
                    val addButton = firstViewHolder?.itemView?.findViewById<View>(R.id.btnAddPlaylistFooter)
                    if (addButton != null && addButton.isFocusable) {
                        addButton.requestFocus()
                        return
                    }
                }
                if (!isWaveEmpty) {
                    activity.playlistList.post(PlaylistManagementTask(activity, 1))
                } else {
                    activity.playlistList.requestFocus()
                }
            }
            8 -> {
                val optionsTag = ProgramGuideFragment.TAG
                (rootView as ProgramGuideFragment).setOptionsVisible(isWaveEmpty)
            }
            // A failure to build the live-player intent is logged and treated as having no live
            // channels. Routing then still runs on the UI thread, with noLiveChannels true and a
            // null item.
            9 -> {
                val livePreviewTag = SplashActivity.INITIAL_STATE
                val activity = rootView as SplashActivity
                val liveItem = try {
                    AppUtils.buildLivePlayerIntent(activity.getApplicationContext())
                } catch (e: Exception) {
                    Log.e("SplashActivity", "Startup routing -> Live player resolution failed", e)
                    null
                }
                val noLiveChannels = liveItem == null
                activity.runOnUiThread(SplashRoutingTask(activity, noLiveChannels, isWaveEmpty, liveItem))
            }
            else -> {
                // For each section label that exists, its parent is made visible. Only the live
                // label's parent depends on b, and it is hidden when b is false.
                val statusPattern = AppIntroActivity.HTTP_STATUS_PATTERN
                val baseView = rootView as FrameLayout
                baseView.findViewById<View>(R.id.tvCategoriesLabel)?.let { view -> if (view.parent is View) (view.parent as View).visibility = View.VISIBLE }
                baseView.findViewById<View>(R.id.tvVodLabel)?.let { view -> if (view.parent is View) (view.parent as View).visibility = View.VISIBLE }
                baseView.findViewById<View>(R.id.tvSeriesLabel)?.let { view -> if (view.parent is View) (view.parent as View).visibility = View.VISIBLE }
                baseView.findViewById<View>(R.id.tvLiveLabel)?.let { view -> if (view.parent is View) (view.parent as View).visibility = if (isWaveEmpty) View.VISIBLE else View.GONE }
            }
        }
    }
}
