/*
 * Turns clicks on the playlist settings screen into fragment actions, chosen by the integer action
 * code given at construction. Action 4 starts a content update: it locks the update button, shows
 * a preparing status, checks that at least one content type is ticked and that the update view
 * model exists, builds UpdateOptions from the checkboxes and a stored preference, then launches
 * the update in the view model's scope. Action 7 stops an update both through the view model and
 * by sending a stop action to UpdateService. Any code without its own branch reloads playlists,
 * but only while the multi switch is on.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import androidx.lifecycle.viewModelScope
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.PlaylistSettingsFragment
import com.albevo.wave_iptv.ProfileSelectionActivity
import com.albevo.wave_iptv.UpdateService
import nb.UpdateOptions
import concurrency.CoroutineLauncher
import app.update.work.StartUpdateLambda

/**
 * One class serves several buttons; each instance compares its own action value against the codes
 * in onClick, and nothing else about the button is used.
 */
class ActionClickListener2(
    val fragment: PlaylistSettingsFragment,
    val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            // Codes 0 and 1 both open the time picker, and codes 2 and 3 both open the interval
            // dialog, so paired buttons share a handler.
            0 -> fragment.showTimePicker()
            1 -> fragment.showTimePicker()
            2 -> fragment.showIntervalDialog()
            3 -> fragment.showIntervalDialog()
            4 -> {
                Log.d("PlaylistSettings", "Bouton de mise à jour cliqué")

                // The button is disabled before any check so further clicks are blocked during
                // preparation; each early return below re-enables it and hides the status text and
                // progress bar.
                fragment.updateButton.isEnabled = false
                val statusText = fragment.statusText
                if (statusText != null) {
                    statusText.text = fragment.getString(R.string.update_preparation)
                    statusText.visibility = View.VISIBLE
                }
                val progressBar = fragment.progressBar
                if (progressBar != null) {
                    progressBar.isIndeterminate = true
                    progressBar.visibility = View.VISIBLE
                }

                // With all four content types unticked, the UI is restored and an error dialog is
                // shown before the view model is touched, so no update starts.
                if (!fragment.filmsCheckBox.isChecked && !fragment.seriesCheckBox.isChecked && !fragment.channelsCheckBox.isChecked && !fragment.epgCheckBox.isChecked) {
                    Log.w("PlaylistSettings", "Aucune catégorie sélectionnée pour la mise à jour")

                    fragment.updateButton.isEnabled = true
                    if (fragment.statusText != null) {
                        fragment.statusText.visibility = View.GONE
                    }
                    if (fragment.progressBar != null) {
                        fragment.progressBar.visibility = View.GONE
                    }
                    fragment.showErrorDialog(fragment.getString(R.string.error_veuillez_selectionner_au_moins_un_contenu_a_mettre_a_jour))
                    return
                }

                // A null view model takes the same rollback as an empty selection, but shows a
                // different error message.
                val updateViewModel = fragment.updateViewModel
                if (updateViewModel == null) {
                    Log.e("PlaylistSettings", "UpdateViewModel est null, impossible de démarrer la mise à jour")
                    fragment.updateButton.isEnabled = true
                    if (statusText != null) {
                        statusText.visibility = View.GONE
                    }
                    if (progressBar != null) {
                        progressBar.visibility = View.GONE
                    }
                    fragment.showErrorDialog(fragment.getString(R.string.error_update_system_not_initialized))
                    return
                }

                Log.d("PlaylistSettings", "Préparation des options de mise à jour")

                val context = fragment.context
                // Favourites are kept by default: the value stays true when the fragment has no
                // context or when the preference was never written.
                var keepFavorites = true
                if (context != null) {
                    keepFavorites = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getBoolean("keep_favorites", true)
                }

                val movies = fragment.filmsCheckBox.isChecked
                val series = fragment.seriesCheckBox.isChecked
                val channels = fragment.channelsCheckBox.isChecked
                val epg = fragment.epgCheckBox.isChecked
                
                // The options capture the checkbox states at the moment of the click; changing a
                // checkbox later does not alter an update that is already running.
                val options = UpdateOptions(movies, series, channels, epg, keepFavorites)

                Log.d("PlaylistSettings", "Options créées: films=$movies, series=$series, channels=$channels, epg=$epg, keepFavorites=$keepFavorites")
                Log.d("PlaylistSettings", "Démarrage de la mise à jour via UpdateViewModel")

                // The update runs in viewModelScope, so it outlives this click handler and is
                // cancelled only with that scope or by an explicit cancel. The launch returns at
                // once.
                CoroutineLauncher.launch(updateViewModel.viewModelScope, null, StartUpdateLambda(updateViewModel, options, null), 3)

                Log.d("PlaylistSettings", "Désactivation immédiate de l'UI")

                // The in-progress flag and the disabled UI are set only after the launch call
                // returns, and only on this success path.
                fragment.isUpdateInProgress = true
                fragment.disableUpdateUi()
            }
            5 -> fragment.openPlaylistManagement()
            6 -> {
                try {
                    // Any exception from building or starting the intent, for example while the
                    // fragment has no activity, is shown to the user with its message instead of
                    // crashing.
                    fragment.startActivity(Intent(fragment.activity, ProfileSelectionActivity::class.java))
                } catch (e: Exception) {
                    fragment.showErrorDialog(fragment.getString(R.string.error_impossible_douvrir_la_gestion_des_utilisateurs, e.message))
                }
            }
            7 -> {
                try {
                    // Stopping first disables the stop button and restores the update UI, then
                    // cancels in the view model if there is one. After that it asks the service to
                    // stop, but only when a context is available. Every failure in this block is
                    // swallowed.
                    fragment.stopButton.isEnabled = false
                    fragment.enableUpdateUi()
                    fragment.updateViewModel?.cancelUpdate()
                    val context = fragment.context
                    if (context != null) {
                        val intent = Intent(context, UpdateService::class.java)
                        intent.action = "com.albevo.wave_iptv.STOP_UPDATE"
                        context.startService(intent)
                    }
                } catch (e: Exception) {
                    // Errors while stopping the update are ignored
                }
            }
            else -> {
                // Every action code from 8 upward, and any negative code, ends here; nothing
                // happens when the switch is missing or off.
                val toggle = fragment.multiSwitch
                if (toggle != null && toggle.isChecked) {
                    fragment.loadPlaylists(CallbackDispatcher(fragment, 5))
                }
            }
        }
    }
}
