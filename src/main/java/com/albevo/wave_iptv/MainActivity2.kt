package com.albevo.wave_iptv

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.viewModels
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.viewmodels.NavigationViewModel
import navigation.GroupTarget
import updater.UpdateRepository

/**
 * Activité principale servant d'hôte pour le EpgFragment.
 *
 * Cette classe gère la configuration de base de l'interface de l'application, y compris
 * le chargement du layout XML `activity_main2` et l'initialisation de l'`EpgFragment`
 * dans le conteneur approprié.
 */
class MainActivity2 : BaseActivity() {

    /**
     * ViewModel de navigation, créé à la première utilisation.
     */
    val navigationViewModelLazy: Lazy<NavigationViewModel> = viewModels()

    /**
     * Appelé lors de la création de l'activité. Configure le layout et initialise le fragment guide de programme.
     *
     * @param savedInstanceState Bundle contenant l'état précédemment sauvegardé de l'activité, ou null si l'activité doit être initialisée.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main2)
        // Runs before the fragment is added. Outside warm startup, the target goes into the
        // activity-scoped view model, which outlives this call.
        handleIntent(intent)

        // After recreation the fragment manager restores the existing EpgFragment. Adding another
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            val fragmentManager = this.supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            transaction.add(R.id.fragment_container, EpgFragment(), null)
            transaction.commit()
        }
    }

    /**
     * Appelé lorsque l'activité se termine. Libère la référence à la base de données si aucune mise à jour n'est en cours.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Libérer la référence à la base de données uniquement si aucune mise à jour n'est en cours
        if (!UpdateRepository.getInstance(this@MainActivity2.applicationContext).state.current().isRunning) {
            getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putBoolean("db_in_use_by_ui", false).apply()
            Log.d("MainActivity2", "Liberation de la reference a la base de donnees")
        } else {
            Log.d("MainActivity2", "Mise a jour en cours - conservation de la base de donnees")
        }
    }

    /**
     * Appelé lorsque l'activité est relancée avec un nouvel intent.
     * Met à jour l'intent actuel et le traite pour la navigation.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent() calls return this newest intent rather than the
        // launching one.
        setIntent(intent)
        handleIntent(intent)
    }

    /**
     * Applique la mise à l'échelle d'affichage au fragment EPG s'il est présent.
     */
    override fun onAfterStart() {
        // The "is" check also covers null, when no fragment is in the container yet.
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (fragment is EpgFragment) {
            fragment.applyDisplayScaling()
        }
    }

    /**
     * Gère l'intent entrant pour définir la cible de navigation si demandé.
     *
     * @param intent L'intent à traiter.
     */
    fun handleIntent(intent: Intent?) {
        if (intent == null) return
        val navigateTo = intent.getStringExtra("navigateTo")
        if ("epg" == navigateTo) {
            val warmStartupEpg = intent.getBooleanExtra("extraWarmStartupEpg", false)
            Log.d("MainActivity2", "handleIntent: Recu instruction de naviguer vers EPG.")
            val channelId = intent.getIntExtra("targetChannelId", -1)
            val groupId = intent.getLongExtra("targetGroupId", -1)
            val playlistId = intent.getLongExtra("targetPlaylistId", -1)

            Log.d("MainActivity2", "handleIntent: IDs cibles recus - Channel=$channelId, Group=$groupId, Playlist=$playlistId")

            // In warm startup the view model is left untouched, and EpgFragment reads the target
            // from the intent itself.
            if (warmStartupEpg) {
                Log.d("MainActivity2", "handleIntent: mode prechauffe startup actif, la cible sera consommee directement par EpgFragment.")
            } else {
                val navigationViewModel = navigationViewModelLazy.value
                // All three IDs must be present, because -1 is the missing-extra default. A
                // partial target is rejected and any earlier epgTarget is kept.
                if (channelId != -1 && groupId != -1L && playlistId != -1L) {
                    navigationViewModel.epgTarget.value = GroupTarget(channelId, groupId, playlistId)
                    Log.d("NavigationViewModel", "setEpgTarget: Target set - Channel=$channelId, Group=$groupId, Playlist=$playlistId")
                } else {
                    Log.w("NavigationViewModel", "setEpgTarget: IDs invalides, target non d\u00e9fini.")
                }
            }
        }
    }
}
